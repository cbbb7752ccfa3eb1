/*
 * Blocking HTTP client for the pairing and upload protocol; every call must run off the UI thread.
 * parseLink turns a pairing link into a LinkInfo, saveLink pairs with the server and stores base,
 * sid, pt and key in the "link" preferences, and ping and upload then read those stored values.
 * All calls go through request, which POSTs either a form or raw bytes and requires a JSON reply.
 * Whenever a reply carries "gone", the stored link is wiped and LinkEndedException is thrown,
 * after which isLinked reports false.
 */
package app.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import shared.LinkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP client for link_api.php plus the encrypted upload. The network
 * calls block: run them off the UI thread.
 */
public abstract class LinkClient {

    /**
     * parseLink accepts an https link only if its host equals one of these, ignoring case.
     */
    public static final String[] HOSTS = {"scanlink.example", "www.scanlink.example"};

    /**
     * One shared generator supplies both the GCM nonces and the upload file ids.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    /** Server response: {@code null} body -> POST form; otherwise raw bytes. */
    public static JSONObject request(String base, String action, String postFields,
                                     String queryExtra, byte[] rawBody, String metaB64)
            throws IOException {
        // The action goes into both the query string and the form body. queryExtra is appended
        // as-is, so callers must URL-encode its values.
        String endpoint = base + "link_api.php?a=" + action
                + (queryExtra != null ? "&" + queryExtra : "");
        HttpURLConnection http = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            http.setConnectTimeout(15000);
            // Raw uploads get a longer read timeout than form posts, because the server may take
            // longer to accept a chunk.
            http.setReadTimeout(rawBody != null ? 60000 : 20000);
            http.setUseCaches(false);
            http.setRequestProperty("User-Agent",
                    "ACScanner/1.3.0 (Android " + android.os.Build.VERSION.RELEASE + ")");
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            byte[] body;
            if (rawBody != null) {
                body = rawBody;
                http.setRequestProperty("Content-Type", "application/octet-stream");
                if (metaB64 != null) {
                    http.setRequestProperty("X-ACS-Meta", metaB64);
                }
            } else {
                String form = "a=" + action + (postFields != null ? "&" + postFields : "");
                body = form.getBytes(StandardCharsets.UTF_8);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            // The body is already fully in memory, so its exact length is declared up front and
            // the request is not sent chunked.
            http.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
            int status = http.getResponseCode();
            // For 4xx and 5xx codes the error stream is read, so a JSON error body still reaches
            // the caller. If that stream is null, text stays empty and parsing fails below.
            InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
            String text = "";
            if (in != null) {
                try (InputStream source = in) {
                    ByteArrayOutputStream acc = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = source.read(buffer)) > 0) {
                        acc.write(buffer, 0, read);
                    }
                    text = acc.toString("UTF-8");
                }
            }
            JSONObject json;
            try {
                // Any reply that is not a JSON object, including an empty body, ends up here. Only
                // 5xx codes get the try-again message. A well-formed JSON reply is returned
                // whatever its status, so callers must check "ok" themselves.
                json = new JSONObject(text);
            } catch (Exception parse) {
                if (status >= 500) {
                    throw new IOException("The website has a problem right now ("
                            + status + "). Try again.");
                }
                throw new IOException("Unexpected answer from the website.");
            }
            return json;
        } finally {
            // Disconnects in every case, including when writing, reading or parsing throws.
            http.disconnect();
        }
    }

    /**
     * If encoding fails, the input is returned unchanged.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** In the ping answer: has the server already got this file from the phone? */
    public static boolean hasGot(JSONObject ping, String fid) {
        // A missing or non-array "got" counts as not received. Otherwise each entry is compared to
        // fid as a string.
        JSONArray got = ping.optJSONArray("got");
        if (got == null) {
            return false;
        }
        for (int i = 0; i < got.length(); i++) {
            if (fid.equals(got.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLinked(Context ctx) {
        // Being linked means a non-empty sid is stored. Clearing the preferences on "gone" is what
        // unlinks the phone.
        return !prefs(ctx).getString("sid", "").isEmpty();
    }

    // ---- Crypto (AES-GCM) ----

    /** Returns nonce (12) + ciphertext+tag. */
    public static byte[] encrypt(byte[] key, byte[] plaintext) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // A fresh random 12-byte nonce per call with a 128-bit tag. The output is 28 bytes longer
        // than the input, so 100 bytes of plaintext become 128.
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, nonce));
        byte[] sealed = cipher.doFinal(plaintext);
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(nonce, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return out;
    }

    // ---- Linking ----

    /** Parses a pairing link into its parts; null if it is not valid. */
    public static LinkInfo parseLink(String url) {
        if (url == null) {
            return null;
        }
        String base;
        String frag;
        url = url.trim();
        // The custom scheme carries only the fragment; its base URL is fixed here.
        if (url.startsWith("acscan://link/")) {
            base = "https://www.scanlink.example/scan/";
            frag = url.substring("acscan://link/".length());
        } else {
            Uri uri;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                return null;
            }
            // Anything that is not https with a host is rejected before the host check.
            if (uri == null || !"https".equalsIgnoreCase(uri.getScheme())
                    || uri.getHost() == null) {
                return null;
            }
            boolean known = false;
            for (String host : HOSTS) {
                if (host.equalsIgnoreCase(uri.getHost())) {
                    known = true;
                }
            }
            if (!known) {
                return null;
            }
            String path = uri.getPath() == null ? "/" : uri.getPath();
            base = "https://" + uri.getHost().toLowerCase(java.util.Locale.ROOT)
                    + path.substring(0, path.lastIndexOf('/') + 1);
            frag = uri.getFragment();
        }
        if (frag == null) {
            return null;
        }
        // The fragment must have exactly four dot-separated parts: the "ACS1" tag, sid, pt and
        // key. Each of the last three must be 16 to 64 URL-safe Base64 characters.
        String[] parts = frag.split("\\.");
        if (parts.length != 4 || !"ACS1".equals(parts[0])) {
            return null;
        }
        for (int i = 1; i < 4; i++) {
            if (!parts[i].matches("[A-Za-z0-9_-]{16,64}")) {
                return null;
            }
        }
        LinkInfo info = new LinkInfo();
        info.base = base;
        info.sid = parts[1];
        info.pt = parts[2];
        byte[] key;
        try {
            // The decode throws on malformed input, which returns null. Only 43 characters decode
            // to the 32 bytes required below, for AES-256.
            key = Base64.decode(parts[3],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            info.key = key;
        } catch (Exception e) {
            return null;
        }
        if (key == null || key.length != 32) {
            return null;
        }
        return info;
    }

    /** Pairs this phone with the link and stores the link details. */
    public static void saveLink(Context ctx, LinkInfo info) throws IOException {
        String base = (String) info.base;
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "Phone" : Build.MODEL.trim();
        // Put the maker in front unless the model name already starts with it
        if (!manufacturer.isEmpty()
                && !model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            // For example, manufacturer "acme" and model "X1" become "Acme X1", while model "Acme
            // X1" stays as it is.
            model = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1) + " " + model;
        }
        String fields = "sid=" + urlEncode((String) info.sid) + "&pt=" + urlEncode((String) info.pt)
                + "&device=" + urlEncode(model);
        // Pairing is a form POST. Nothing is stored unless the server answers ok, so a failed
        // pairing leaves any earlier link untouched.
        JSONObject reply = request(base, "pair", fields, null, null, null);
        if (!reply.optBoolean("ok")) {
            throw new IOException(reply.optString("error", "Could not link."));
        }
        // The key is stored as standard Base64, not the URL-safe form from the link; upload
        // decodes it with the same NO_WRAP flags. apply writes asynchronously.
        prefs(ctx).edit()
                .putString("base", (String) info.base)
                .putString("sid", (String) info.sid)
                .putString("pt", (String) info.pt)
                .putString("key", Base64.encodeToString((byte[]) info.key, Base64.NO_WRAP))
                .putLong("at", System.currentTimeMillis())
                .apply();
    }

    public static JSONObject ping(Context ctx) throws IOException {
        SharedPreferences link = prefs(ctx);
        // If not linked, sid and pt are sent empty and the default base is used; the server's
        // reply then decides the outcome.
        String base = link.getString("base", "https://www.scanlink.example/scan/");
        String query = "sid=" + urlEncode(link.getString("sid", ""))
                + "&pt=" + urlEncode(link.getString("pt", ""));
        JSONObject reply = request(base, "ping", null, query, null, null);
        if (!reply.optBoolean("ok")) {
            if (reply.optBoolean("gone")) {
                // The whole "link" file is cleared before the throw, so isLinked is already false
                // when the caller handles the exception.
                prefs(ctx).edit().clear().apply();
                throw new LinkEndedException(reply.optString("error", "The link has ended."));
            }
            throw new IOException(reply.optString("error", "No answer from the website."));
        }
        return reply;
    }

    // ---- Upload ----

    /** @return the random file id used for the upload. */
    public static String upload(Context ctx, byte[] fileBytes, JSONObject meta) throws Exception {
        SharedPreferences link = prefs(ctx);
        if (!isLinked(ctx)) {
            throw new IOException("Not linked to a computer.");
        }
        // The key was written by saveLink with NO_WRAP, and the same flags are used to read it
        // back.
        byte[] key = Base64.decode(link.getString("key", ""), Base64.NO_WRAP);
        String base = link.getString("base", "https://www.scanlink.example/scan/");
        String routing = "sid=" + urlEncode(link.getString("sid", ""))
                + "&pt=" + urlEncode(link.getString("pt", ""));

        // The file and the metadata are each sealed with their own nonce. The sealed metadata
        // travels URL-safe Base64 in a header on every chunk.
        byte[] encrypted = encrypt(key, fileBytes);
        String metaB64 = Base64.encodeToString(
                encrypt(key, meta.toString().getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // 12 random bytes encode to 16 URL-safe characters, so the fid needs no further encoding
        // in the query.
        byte[] fidBytes = new byte[12];
        RANDOM.nextBytes(fidBytes);
        String fid = Base64.encodeToString(fidBytes,
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        final int CHUNK = 1572864; // 1.5 MiB of encrypted data per request
        // Ceiling division with a floor of 1, so an empty payload still sends one empty chunk
        // marked last. For 4,000,000 bytes this gives 3 chunks of 1,572,864, 1,572,864 and 854,272
        // bytes.
        int total = Math.max(1, (encrypted.length + CHUNK - 1) / CHUNK);
        for (int n = 0; n < total; n++) {
            int off = n * CHUNK;
            int len = Math.min(CHUNK, encrypted.length - off);
            byte[] part = new byte[len];
            System.arraycopy(encrypted, off, part, 0, len);
            String query = routing + "&fid=" + fid + "&n=" + n
                    + "&last=" + (n == total - 1 ? "1" : "0");
            JSONObject reply = null;
            IOException lastError = null;
            // Up to four tries per chunk, and only for IOExceptions from request, with waits of
            // 1.2, 2.4, 3.6 and 4.8 s; the wait also follows the final failure. A JSON reply with
            // ok false is not retried. An interrupt during sleep propagates out of upload.
            for (int attempt = 0; attempt < 4 && reply == null; attempt++) {
                try {
                    reply = request(base, "put", null, query, part, metaB64);
                } catch (IOException e) {
                    lastError = e;
                    Thread.sleep(1200L * (attempt + 1));
                }
            }
            if (reply == null) {
                throw lastError != null ? lastError : new IOException("Network problem.");
            }
            // A refused chunk stops the upload; chunks already accepted are not withdrawn. "away"
            // is checked before "gone", and only "gone" wipes the stored link.
            if (!reply.optBoolean("ok")) {
                if (reply.optBoolean("away")) {
                    throw new ServerAwayException(reply.optString("error"));
                }
                if (reply.optBoolean("gone")) {
                    prefs(ctx).edit().clear().apply();
                    throw new LinkEndedException(reply.optString("error"));
                }
                throw new IOException(reply.optString("error", "The website did not accept the file."));
            }
        }
        // The caller can match this id against the "got" list returned by ping.
        return fid;
    }

    /**
     * Every link value lives in this one private preferences file, and the "gone" handling clears
     * all of it.
     */
    public static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("link", Context.MODE_PRIVATE);
    }
}
