package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the membership service: FindMemberbyCardNo looks a card up in the member data.
 */
public class MemberService {
    private final JsonArray members;

    public MemberService(Path file) throws IOException {
        members = new JsonParser().parse(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    public Object handle(String call, StubServer.Request request) {
        if (!call.equals("FindMemberbyCardNo")) return null;
        String cardNo = request.get("CardNo", "").trim();
        JsonObject reply = new JsonObject();
        for (JsonElement member : members) {
            if (member.getAsJsonObject().get("MemberCardNo").getAsString().equalsIgnoreCase(cardNo)) {
                reply.addProperty("status", 1);
                reply.addProperty("message", "Member found.");
                reply.add("MemberData", member);
                return reply;
            }
        }
        reply.addProperty("status", 0);
        reply.addProperty("message", "No member with card number " + cardNo + ".");
        return reply;
    }
}
