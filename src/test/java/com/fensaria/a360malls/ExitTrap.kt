package com.fensaria.a360malls

import java.security.Permission

/** Turns the app's own end of the process into an exception, so that a test run can go on. */
@Suppress("DEPRECATION")
class ExitTrap : SecurityManager() {
    class Exit(val status: Int) : SecurityException("exit $status")

    var status: Int? = null

    override fun checkExit(status: Int) {
        this.status = status
        throw Exit(status)
    }

    override fun checkPermission(perm: Permission) {}

    override fun checkPermission(perm: Permission, context: Any?) {}
}
