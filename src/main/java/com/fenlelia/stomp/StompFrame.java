/*
 * Converts STOMP frames between objects and the text carried in WebSocket messages. encode writes
 * one frame as command, header lines, blank line, body and NUL. parse reads every frame in a
 * message by walking its UTF-8 bytes with indexOf and line, so content-length is counted in bytes,
 * which is the same count byteLength gives for an outgoing body. Header maps keep insertion order,
 * and escaping is applied in both directions except for CONNECT and CONNECTED.
 */
package com.fenlelia.stomp;

import java.net.ProtocolException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A STOMP 1.2 frame: command line, header lines, blank line, body, NUL. Header values are escaped
 * (\r \n \c \\) in every frame but CONNECT and CONNECTED.
 */
final class StompFrame {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    final String command;
    /**
     * From parse this is a LinkedHashMap, so encode writes headers back in the order they were
     * received.
     */
    final Map<String, String> headers;
    /**
     * Null means no body in encode; parse always gives a string, which is empty when the body is.
     */
    final String body;

    StompFrame(String command, Map<String, String> headers, String body) {
        this.command = command;
        this.headers = headers;
        this.body = body;
    }

    String header(String key) {
        return headers.get(key);
    }

    String encode() {
        boolean escape = !"CONNECT".equals(command) && !"CONNECTED".equals(command);
        StringBuilder sb = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() == null) continue;
            // Keys and values are both escaped, so a value "a:b" is written as "a\cb".
            sb.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        // The blank line is written even when there are no headers, because parse needs it to end
        // the header block.
        sb.append('\n');
        if (body != null) sb.append(body);
        return sb.append('\0').toString();
    }

    /**
     * Parses every frame in one WebSocket message. EOLs between frames are heart-beats and are
     * skipped, so a message holding only "\n" gives an empty list.
     */
    static List<StompFrame> parse(String text) throws ProtocolException {
        // Offsets are in bytes, so "é" counts 2 toward content-length.
        byte[] data = text.getBytes(UTF_8);
        List<StompFrame> frames = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            if (data[i] == '\n' || data[i] == '\r') {
                i++;
                continue;
            }
            int lineEnd = indexOf(data, (byte) '\n', i);
            if (lineEnd < 0) throw new ProtocolException("STOMP frame without a command line");
            String command = line(data, i, lineEnd);
            i = lineEnd + 1;
            boolean escaped = !"CONNECT".equals(command) && !"CONNECTED".equals(command);
            Map<String, String> headers = new LinkedHashMap<>();
            while (true) {
                lineEnd = indexOf(data, (byte) '\n', i);
                if (lineEnd < 0) throw new ProtocolException("STOMP frame without a blank line after its headers");
                String line = line(data, i, lineEnd);
                i = lineEnd + 1;
                // line has already removed a trailing \r, so a CRLF blank line also ends the
                // headers.
                if (line.isEmpty()) break;
                int colon = line.indexOf(':');
                // Only the first colon splits, so "a:b:c" gives key "a" and value "b:c".
                if (colon < 0) throw new ProtocolException("Bad STOMP header: " + line);
                String key = escaped ? unescape(line.substring(0, colon)) : line.substring(0, colon);
                String value = escaped ? unescape(line.substring(colon + 1)) : line.substring(colon + 1);
                // A repeated header keeps its first value.
                if (!headers.containsKey(key)) headers.put(key, value);
            }
            int end;
            String length = headers.get("content-length");
            if (length != null) {
                try {
                    // For content-length "5" and a body starting at byte 20, end is 25, and that
                    // byte must hold the NUL.
                    end = i + Integer.parseInt(length.trim());
                } catch (NumberFormatException e) {
                    throw new ProtocolException("Bad content-length: " + length);
                }
                // The end < i test catches a negative length and an int overflow of i plus a very
                // large one.
                if (end < i || end >= data.length || data[end] != 0)
                    throw new ProtocolException("STOMP body does not match its content-length");
            } else {
                // Without content-length, the body stops at its first NUL.
                end = indexOf(data, (byte) 0, i);
                if (end < 0) throw new ProtocolException("STOMP frame without a NUL terminator");
            }
            frames.add(new StompFrame(command, headers, new String(data, i, end - i, UTF_8)));
            i = end + 1;
        }
        return frames;
    }

    /**
     * Gives the UTF-8 byte count, which is what parse checks content-length against.
     */
    static int byteLength(String body) {
        return body.getBytes(UTF_8).length;
    }

    private static int indexOf(byte[] data, byte b, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == b) return i;
        }
        return -1;
    }

    private static String line(byte[] data, int start, int end) {
        // The end > start test keeps an empty line from stripping the byte before it.
        if (end > start && data[end - 1] == '\r') end--;
        return new String(data, start, end - start, UTF_8);
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                case ':': sb.append("\\c"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String unescape(String s) throws ProtocolException {
        // With no backslash there is nothing to decode, so the same string comes back.
        if (s.indexOf('\\') < 0) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            // A backslash at the end of the text has nothing to escape.
            if (++i >= s.length()) throw new ProtocolException("Bad escape in STOMP header: " + s);
            switch (s.charAt(i)) {
                case '\\': sb.append('\\'); break;
                case 'r': sb.append('\r'); break;
                case 'n': sb.append('\n'); break;
                case 'c': sb.append(':'); break;
                default: throw new ProtocolException("Bad escape in STOMP header: " + s);
            }
        }
        return sb.toString();
    }
}
