/*
 * Test helper for the stand-ins (stubs/server): starts the replacement server and prosody once per JVM and lets a
 * test reset the data and read what the server holds.
 *
 * Robolectric loads test classes again in each sandbox (one per SDK/graphics mode/config), so a static server per
 * class loader would bind port 443 twice. The one server of the JVM is therefore the copy of StubServer that the
 * system class loader holds; this class reaches it by reflection, passing only JDK types (String) across.
 *
 * Use: call Stubs.start() in @BeforeClass or @Before (idempotent), Stubs.reset() in @Before when a test changes data.
 */
package com.albetia.youguang.stubserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Stubs {

    /** Seeded account: a staff member of the seeded organisation, and the password of every seeded account. */
    public static final String MOBILE = Data.MOBILE, PASSWORD = Data.PASSWORD;
    /** Seeded accounts whose password login needs the SMS check (code 60), and one outside any organisation. */
    public static final String MOBILE_SMS_CHECK = Data.MOBILE_SMS_CHECK, MOBILE_NO_ORG = Data.MOBILE_NO_ORG;
    /** Seeded account outside any organisation with a pending application to join the seeded one. */
    public static final String MOBILE_APPLYING = Data.MOBILE_APPLYING;
    public static final String XMPP_DOMAIN = Xmpp.DOMAIN, XMPP_MUC = Xmpp.MUC;

    private Stubs() {
    }

    /** Starts prosody (if nothing listens on 127.0.0.1:5222) and the server (once). */
    public static void start() {
        call("startAll");
    }

    /** Puts the server's data back to the seeded start (accounts, tokens, codes, messages, files ...). */
    public static void reset() {
        call("resetData");
    }

    /** The SMS code the server last sent to this mobile and that is still valid, or null. */
    public static String smsCode(String mobile) {
        return call("smsCode", mobile);
    }

    /** Logs the account in on the server and returns its auth token (for a test that starts logged in). */
    public static String login(String mobile) {
        return call("loginToken", mobile);
    }

    /** Offers a new app version on appinfo/upgrade/get (versions up to updateVersion must update); returns its download url. */
    public static String publishRelease(int version, int updateVersion, String verName) {
        return call("publishRelease", String.valueOf(version), String.valueOf(updateVersion), verName);
    }

    /** Stores a text file of the account on the file server, as its upload would; returns its url. */
    public static String addFile(String mobile, String name, String text) {
        return call("addFile", mobile, name, text);
    }

    /** Gives the account a field task (auditStatus "0" waiting, "1" agreed), signed once if asked; returns its id. */
    public static String addTask(String mobile, String reason, String beginTime, String endTime, String auditStatus, boolean signed) {
        return call("addTask", mobile, reason, beginTime, endTime, auditStatus, String.valueOf(signed));
    }

    /** Sends the account a notice to sign in for its field task (the message list's outsidesignnotice); returns its id. */
    public static String addSignNotice(String mobile, String taskId) {
        return call("addSignNotice", mobile, taskId);
    }

    /** Asks the account to approve an application another filed: a new to-do and its work notice (sent now); returns the notice's id. */
    public static String addApproval(String mobile, String title, String notice) {
        return call("addApproval", mobile, title, notice);
    }

    /** Records a clock of the account at a given time ("yyyy-MM-dd HH:mm"), as clocking in then would. */
    public static void addClock(String mobile, String at) {
        call("addClock", mobile, at);
    }

    /** Makes count new users and joins them to the group, as joining by its QR code would; returns their ids, comma-separated. */
    public static String addGroupMembers(String groupId, int count) {
        return call("addGroupMembers", groupId, String.valueOf(count));
    }

    /** The server's whole data as JSON (files without their bytes), for a test to check what a job changed. */
    public static String dataJson() {
        return call("dataJson");
    }

    private static String call(String name, String... args) {
        try {
            Class<?> c;
            try {
                c = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                c = StubServer.class;
            }
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = c.getMethod(name, types);
            return (String) m.invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
