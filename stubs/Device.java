/*
 * Stand-in for the network camera (recorder) the app logs in to, with the lookup server and the
 * P2P server in front of it; JDK only, run as `java stubs/Device.java [name=value ...]`.
 *
 * Settings (name=value arguments): id, user, password, channels, version (2: commands on the login
 * link, 1: each command on a link of its own), ip (the address the lookup answers), control, data
 * and p2p (ports; p2p=0 runs no P2P server). The lookup server listens on port 6800.
 *
 * Every message on the control port is an int32 little-endian total length (text + 4), then ASCII.
 * The data port streams a live test pattern that Debian's ffmpeg encodes to H.264. Everything the
 * device is told is printed, one line each.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Device {
    static final int LOOKUP_PORT = 6800;
    static final int KEY_BLOCK = 81;
    static final Map<String, String> settings = new HashMap<>(Map.of(
            "id", "CAM001", "user", "admin", "password", "admin", "channels", "4", "version", "2",
            "ip", "127.0.0.1", "control", "6801", "data", "6802", "p2p", "6803"));

    interface Link {
        void serve(Socket socket) throws IOException;
    }

    public static void main(String[] args) throws IOException {
        for (String arg : args) {
            int equals = arg.indexOf('=');
            settings.put(arg.substring(0, equals), arg.substring(equals + 1));
        }
        listen(LOOKUP_PORT, Device::lookup);
        listen(number("control"), Device::control);
        listen(number("data"), Device::data);
        if (number("p2p") > 0) {
            listen(number("p2p"), Device::p2p);
        }
        System.out.println("Device " + settings.get("id") + " ready");
    }

    static int number(String name) {
        return Integer.parseInt(settings.get(name));
    }

    static void listen(int port, Link link) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> {
                        try (socket) {
                            link.serve(socket);
                        } catch (IOException e) {
                            // the app closed the link
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    /** `getip2?domainname=<id>\0`: the device's address for its own ID, kept open until the app closes it. */
    static void lookup(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        for (int b; (b = in.read()) > 0; ) {
            request.write(b);
        }
        String id = request.toString(StandardCharsets.US_ASCII).replace("getip2?domainname=", "");
        boolean known = id.equals(settings.get("id"));
        System.out.println("Lookup " + id + (known ? " found" : " unknown"));
        if (known) {
            String answer = settings.get("ip") + ":" + settings.get("channels") + ":0:" + settings.get("control") + ":"
                    + settings.get("data") + "\n";
            socket.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
            while (in.read() >= 0) {
                // held open until the app closes it
            }
        }
    }

    static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    static byte[] intBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /** A login (`Username:u,Password:p`), then commands; a link with no login carries one command. */
    static void control(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        boolean loggedIn = false;
        boolean login;
        try {
            do {
                byte[] text = new byte[readInt(in) - 4];
                in.readFully(text);
                String message = new String(text, StandardCharsets.US_ASCII);
                login = message.startsWith("Username:");
                if (login) {
                    loggedIn = message.equals("Username:" + settings.get("user") + ",Password:" + settings.get("password"));
                    System.out.println("Login " + (loggedIn ? "accepted" : "refused"));
                    byte[] reply = (loggedIn ? (number("version") == 2 ? "OK2" : "OK") : "FAIL").getBytes(StandardCharsets.US_ASCII);
                    out.write(intBytes(reply.length + 4));
                    out.write(reply);
                    out.flush();
                } else {
                    System.out.println("Command " + message);
                }
            } while (login || loggedIn);
        } finally {
            System.out.println("Control closed");
        }
    }

    /** 16-byte request (length, type, bus, channel), a 24-byte header, then one frame an access unit. */
    static void data(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        readInt(in);
        readInt(in);
        readInt(in);
        int channel = readInt(in);
        System.out.println("Video " + channel);
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        for (int value : new int[] { 24, 3, 320, 240, 0, 0 }) {
            out.write(intBytes(value));
        }
        out.flush();
        Process encoder = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-re", "-f", "lavfi",
                "-i", "testsrc=size=320x240:rate=25", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-profile:v", "baseline",
                "-tune", "zerolatency", "-g", "25", "-x264-params", "aud=1", "-f", "h264", "-")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            stream(new BufferedInputStream(encoder.getInputStream()), out);
        } finally {
            encoder.destroy();
            System.out.println("Video " + channel + " closed");
        }
    }

    /**
     * Splits the Annex B stream at its access-unit delimiters and sends each unit with 4-byte start
     * codes; a unit with an SPS is a key frame and gets the 81-byte block in front.
     */
    static void stream(InputStream h264, OutputStream out) throws IOException {
        ByteArrayOutputStream nal = new ByteArrayOutputStream();
        ByteArrayOutputStream unit = new ByteArrayOutputStream();
        int zeros = 0;
        for (int b; (b = h264.read()) >= 0; ) {
            if (b == 0) {
                zeros++;
                continue;
            }
            if (b == 1 && zeros >= 2) {
                byte[] finished = nal.toByteArray();
                nal.reset();
                if (finished.length > 0 && (finished[0] & 0x1f) == 9) {
                    send(unit.toByteArray(), out);
                    unit.reset();
                } else if (finished.length > 0) {
                    unit.write(new byte[] { 0, 0, 0, 1 });
                    unit.write(finished);
                }
            } else {
                nal.write(new byte[zeros]);
                nal.write(b);
            }
            zeros = 0;
        }
    }

    static void send(byte[] unit, OutputStream out) throws IOException {
        if (unit.length == 0) {
            return;
        }
        boolean key = (unit[4] & 0x1f) == 7;
        int length = unit.length + (key ? KEY_BLOCK : 0);
        out.write(intBytes(length + 8));
        out.write(intBytes(0));
        if (key) {
            byte[] block = new byte[KEY_BLOCK];
            block[3] = 1;
            out.write(block);
        }
        out.write(unit);
        out.flush();
    }

    /** `<id>:<port>\n`: yes for this device's control (201) or data (202) port, which the link then carries. */
    static void p2p(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
            request.write(b);
        }
        String[] parts = request.toString(StandardCharsets.US_ASCII).split(":");
        boolean known = parts.length == 2 && parts[0].equals(settings.get("id"));
        Link link = !known ? null : parts[1].equals("201") ? Device::control : parts[1].equals("202") ? Device::data : null;
        System.out.println("P2P " + String.join(":", parts) + (link != null ? " accepted" : " refused"));
        socket.getOutputStream().write((link != null ? "yes\n" : "no\n").getBytes(StandardCharsets.US_ASCII));
        if (link != null) {
            link.serve(socket);
        }
    }
}
