/*
 * Stand-in back end (stubs/server): its link to the real XMPP server, Debian's prosody configured by stubs/xmpp.
 * Starts prosody through stubs/xmpp/start.sh when nothing listens on 127.0.0.1:5222 (and stops it when the JVM
 * ends), makes a user's XMPP account by in-band registration (XEP-0077) when the IM login endpoint is called, and
 * sends the group notices (types 901-907) as the system account 10005 over its own XMPP session.
 */
package com.albetia.youguang.stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Xmpp {

    /** The XMPP domain (AppConfig.XMPPHost) and the group-chat service. */
    public static final String DOMAIN = "im.company.example", MUC = "conference." + DOMAIN;
    public static final int PORT = 5222;

    private static final File DIR = new File(System.getProperty("user.dir"), "stubs/xmpp");
    private static final Map<String, String> accounts = new HashMap<>();
    /** The system account that sends the group notices. */
    public static final String SYSTEM = "10005";
    private static boolean startedHere;
    private static Socket system;

    public static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts prosody once if it isn't up; a machine without prosody only loses the chat part. */
    public static synchronized boolean start() {
        if (listening()) return true;
        startedHere = run("start.sh") == 0;
        if (startedHere) Runtime.getRuntime().addShutdownHook(new Thread(Xmpp::stop));
        return startedHere && listening();
    }

    /** Stops prosody if this process started it. */
    public static synchronized void stop() {
        if (startedHere) run("stop.sh");
        startedHere = false;
    }

    /** Makes the account user@DOMAIN with this password; an account that is there already is kept. */
    static synchronized void account(String user, String password) throws StubServer.Fail {
        if (password.equals(accounts.get(user))) return;
        start();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 2000);
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(("<?xml version='1.0'?><stream:stream to='" + DOMAIN + "' xmlns='jabber:client'"
                    + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>"
                    + "<iq type='set' id='reg1'><query xmlns='jabber:iq:register'><username>" + user + "</username><password>"
                    + password + "</password></query></iq>").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = s.getInputStream();
            StringBuilder got = new StringBuilder();
            byte[] buf = new byte[4096];
            for (int n; !got.toString().matches("(?s).*id=['\"]reg1['\"].*(</iq>|/>).*") && (n = in.read(buf)) > 0; ) {
                got.append(new String(buf, 0, n, StandardCharsets.UTF_8));
            }
            String reply = got.toString().replaceFirst("(?s).*?(<iq[^>]*id=['\"]reg1['\"])", "$1");
            out.write("</stream:stream>".getBytes(StandardCharsets.UTF_8));
            if (!reply.matches("(?s)<iq[^>]*type=['\"]result['\"].*") && !reply.contains("<conflict")) {
                throw new StubServer.Fail("500", "IM账号创建失败: " + reply);
            }
        } catch (IOException e) {
            throw new StubServer.Fail("500", "IM服务器不可用: " + e.getMessage());
        }
        accounts.put(user, password);
    }

    /** Sends one notice {objectId, type, content, timeSend, fromUserId, fromUserName, toUserId, toUserName} to each user. */
    static synchronized void notice(Iterable<String> toImUserIds, Map<String, Object> body) {
        String xml = StubServer.GSON.toJson(body).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                if (system == null || system.isClosed()) system = login(SYSTEM, Data.imToken(SYSTEM));
                StringBuilder out = new StringBuilder();
                for (String to : toImUserIds) {
                    out.append("<message type='chat' id='n").append(System.nanoTime()).append("' to='").append(to).append('@').append(DOMAIN)
                            .append("'><body>").append(xml).append("</body></message>");
                }
                system.getOutputStream().write(out.toString().getBytes(StandardCharsets.UTF_8));
                system.getOutputStream().flush();
                return;
            } catch (Exception e) {
                System.out.println("group notice not sent: " + e);
                try {
                    if (system != null) system.close();
                } catch (IOException ignored) {
                }
                system = null;
            }
        }
    }

    /** A logged-in XMPP session (SASL PLAIN on the plain loopback stream, resource bound); its input is drained. */
    private static Socket login(String user, String password) throws Exception {
        account(user, password);
        Socket s = new Socket();
        s.connect(new InetSocketAddress("127.0.0.1", PORT), 2000);
        s.setSoTimeout(5000);
        OutputStream out = s.getOutputStream();
        InputStream in = s.getInputStream();
        String open = "<?xml version='1.0'?><stream:stream to='" + DOMAIN + "' xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
        out.write(open.getBytes(StandardCharsets.UTF_8));
        read(in, "</stream:features>");
        String plain = java.util.Base64.getEncoder().encodeToString(("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8));
        out.write(("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>").getBytes(StandardCharsets.UTF_8));
        if (!read(in, "<success", "<failure").contains("<success")) throw new IOException("login refused for " + user);
        out.write(open.getBytes(StandardCharsets.UTF_8));
        read(in, "</stream:features>");
        out.write(("<iq type='set' id='bind1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>server</resource></bind></iq>"
                + "<presence/>").getBytes(StandardCharsets.UTF_8));
        read(in, "</iq>");
        s.setSoTimeout(0);
        Thread drain = new Thread(() -> {
            try {
                while (in.read(new byte[4096]) > 0) {
                }
            } catch (IOException ignored) {
            }
        }, "xmpp-system-drain");
        drain.setDaemon(true);
        drain.start();
        return s;
    }

    private static String read(InputStream in, String... ends) throws IOException {
        StringBuilder got = new StringBuilder();
        byte[] buf = new byte[4096];
        while (true) {
            for (String end : ends) if (got.indexOf(end) >= 0) return got.toString();
            int n = in.read(buf);
            if (n < 0) throw new IOException("stream closed: " + got);
            got.append(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
    }

    private static int run(String script) {
        try {
            File log = new File(DIR, "run/" + script + ".log");
            log.getParentFile().mkdirs();
            Process p = new ProcessBuilder("bash", new File(DIR, script).getPath()).redirectErrorStream(true).redirectOutput(log).start();
            int rc = p.waitFor();
            if (rc != 0) System.out.println(script + " failed (" + rc + "):\n" + Files.readString(log.toPath()));
            return rc;
        } catch (Exception e) {
            System.out.println(script + " failed: " + e);
            return -1;
        }
    }
}
