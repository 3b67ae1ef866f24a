/*
 * Shows modal alert dialogs through three static entry points: information with one OK button,
 * confirm with OK and Cancel, and choice with two caller-labelled buttons. Each entry point
 * creates a fresh MessageBox, fills its fields and then calls showDialog. showDialog reads msgType
 * to choose the buttons and builds an AlertDialog on the same context. A null listener is replaced
 * by one that only cancels the dialog, and the message is parsed as HTML, so markup such as <b>
 * shows as formatting.
 */
package com.fensaria.a360malls.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.fensaria.a360malls.R;

/**
 * Only the static methods below create instances; the Dialog base gets the theme, but the window
 * shown is a separate AlertDialog.
 */
public class MessageBox extends Dialog {
    private final Context context;
    private byte msgType;
    private String message;
    private DialogInterface.OnClickListener positiveOnClick;
    private DialogInterface.OnClickListener negativeOnClick;
    /**
     * showChoiceDialog always overwrites both labels with its own arguments.
     */
    private String lbl1 = "Button 1";
    private String lbl2 = "Button 2";

    private MessageBox(Context aContext) {
        super(aContext, R.style.DialogTheme);
        this.context = aContext;
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The back key and taps outside cannot close the dialog, so pressing a button is the only
        // way to dismiss it.
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml(message));

        switch (msgType) {
            case MsgType.information -> {
                if (positiveOnClick != null)
                    builder.setPositiveButton("OK", positiveOnClick);
                else builder.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
            }
            case MsgType.confirm -> {
                if (positiveOnClick != null)
                    builder.setPositiveButton("OK", positiveOnClick);
                else builder.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                if (negativeOnClick != null)
                    builder.setNegativeButton("Cancel", negativeOnClick);
                else builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            }
            // A caller's label is used only when its listener is non-null; otherwise the button
            // shows the fixed text and only cancels.
            case MsgType.choice -> {
                if (positiveOnClick != null)
                    builder.setPositiveButton(lbl1, positiveOnClick);
                else
                    builder.setPositiveButton("Button 1", (dialog, which) -> dialog.cancel());
                if (negativeOnClick != null)
                    builder.setNegativeButton(lbl2, negativeOnClick);
                else
                    builder.setNegativeButton("Button 2", (dialog, which) -> dialog.cancel());
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Either listener may be null, which leaves that button only dismissing the dialog.
     */
    public static void showConfirmDialog(Context aContext, final String aMsg, DialogInterface.OnClickListener posOnClick, DialogInterface.OnClickListener negOnClick) {
        MessageBox mMsgBox = new MessageBox(aContext);
        mMsgBox.message = aMsg;
        mMsgBox.msgType = MsgType.confirm;
        mMsgBox.positiveOnClick = posOnClick;
        mMsgBox.negativeOnClick = negOnClick;
        mMsgBox.showDialog();
    }



    public static void showChoiceDialog(Context aContext, final String aMsg, String aLabel1, String aLabel2, DialogInterface.OnClickListener posOnClick, DialogInterface.OnClickListener negOnClick) {
        MessageBox mMsgBox = new MessageBox(aContext);
        mMsgBox.message = aMsg;
        mMsgBox.msgType = MsgType.choice;
        mMsgBox.positiveOnClick = posOnClick;
        mMsgBox.negativeOnClick = negOnClick;
        mMsgBox.lbl1 = aLabel1;
        mMsgBox.lbl2 = aLabel2;
        mMsgBox.showDialog();
    }

    /**
     * If onClick is null, OK only dismisses the dialog.
     */
    public static void showInfoDialog(Context aContext, final String aMsg, DialogInterface.OnClickListener onClick) {
        MessageBox mMsgBox = new MessageBox(aContext);
        mMsgBox.message = aMsg;
        mMsgBox.msgType = MsgType.information;
        mMsgBox.positiveOnClick = onClick;
        mMsgBox.showDialog();
    }

}
