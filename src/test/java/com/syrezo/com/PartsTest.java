/*
 * Tests several small app parts under Robolectric: the settings store, the JSON writer, type
 * tokens, a sized drawable and the proxy authenticator. Every JSON test goes through write, which
 * builds a fresh writer from two encoder maps and returns the text it produced. The authenticator
 * test changes the JVM-wide default Authenticator, so it puts the old state back when it finishes.
 */
package com.syrezo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import app.drawable.SizedDrawable;
import app.json.EntryEncoder;
import app.json.JsonObjectWriter;
import app.json.ScalarEncoder;
import app.net.PreferenceStore;
import app.net.ProxyAuthenticator;
import app.typeref.TypeToken;

import encoding.EncodingException;
import encoding.FieldDescriptor;
import encoding.ObjectEncoderContext;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Read through getField in the type token test, which finds only public fields, so this must
     * stay public and keep its generic type List<String>.
     */
    public List<String> names;

    /** A value with its own object encoder: a name that may be null and a count. */
    static final class Item {
        final String name;
        final int count;

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    private static String write(Object value, boolean ignoreNullValues) throws IOException {
        HashMap<Class<?>, Object> objectEncoders = new HashMap<>();
        // The lambda chains add calls on the returned context, writing name before count; the
        // expected strings depend on that order.
        objectEncoders.put(Item.class, (encoding.ObjectEncoder) (item, context) -> ((ObjectEncoderContext) context)
                .add(new FieldDescriptor("name"), ((Item) item).name)
                .add(new FieldDescriptor("count"), ((Item) item).count));
        // With this, a SimpleEntry is written as an object with key and value members, as in the
        // "entry" case.
        objectEncoders.put(AbstractMap.SimpleEntry.class, new EntryEncoder(1));
        HashMap<Class<?>, Object> valueEncoders = new HashMap<>();
        valueEncoders.put(String.class, new ScalarEncoder(0));
        valueEncoders.put(Boolean.class, new ScalarEncoder(1));
        StringWriter out = new StringWriter();
        // The last argument decides whether null fields are written or left out; see
        // nullFieldsAreWrittenOrLeftOut.
        JsonObjectWriter writer = new JsonObjectWriter(new BufferedWriter(out), objectEncoders, valueEncoders, new EntryEncoder(0), ignoreNullValues);
        writer.encodeValue(value);
        // BufferedWriter holds text until it is flushed, so without this the StringWriter could
        // still be empty when it is read.
        writer.writer.flush();
        return out.toString();
    }

    @Test
    public void protectedSettingsAreStoredEncryptedAndReadBack() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putSetting("proxy_auth", "dXNlcjpzZWNyZXQ=");
        // The raw stored value differs from the one given, so putSetting changes this key before
        // storing it. The next line shows getSetting turns it back.
        assertNotEquals("dXNlcjpzZWNyZXQ=", prefs.prefs.getString("proxy_auth", ""));
        assertEquals("dXNlcjpzZWNyZXQ=", prefs.getSetting("proxy_auth"));
        prefs.putSetting("uid", "user-1");
        // Other keys, such as uid, are stored unchanged.
        assertEquals("user-1", prefs.prefs.getString("uid", ""));

        // Written through the editor, so putSetting is skipped. getSetting still returns it, which
        // shows unprotected keys are read as stored.
        prefs.editor.putString("proxy", "10.0.0.1:3128").commit();
        assertEquals("10.0.0.1:3128", prefs.getSetting("proxy"));
        // A key that was never stored reads as an empty string, not null.
        assertEquals("", prefs.getSetting("old_host"));
    }

    @Test
    public void theJsonWriterWritesObjectsCollectionsAndScalars() throws IOException {
        // LinkedHashMap keeps insertion order, so the members come out in the order the expected
        // string lists them.
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("item", new Item("a", 2));
        // String and Boolean go through the registered value encoders. The TimeUnit constant has
        // no encoder registered here and still comes out as its name, "SECONDS".
        value.put("list", Arrays.asList("x", true, TimeUnit.SECONDS));
        value.put("ints", new int[]{1, 2});
        // 1.5 stays a decimal and the Long 3L is written as 3, with no fraction.
        value.put("numbers", new Number[]{1.5, 3L});
        // A byte array becomes a single string, "AQID", not a JSON array.
        value.put("bytes", new byte[]{1, 2, 3});
        value.put("entry", new AbstractMap.SimpleEntry<>("k", 7));
        assertEquals("{\"item\":{\"name\":\"a\",\"count\":2},\"list\":[\"x\",true,\"SECONDS\"],\"ints\":[1,2],"
                + "\"numbers\":[1.5,3],\"bytes\":\"AQID\",\"entry\":{\"key\":\"k\",\"value\":7}}", write(value, false));
    }

    @Test
    public void nullFieldsAreWrittenOrLeftOut() throws IOException {
        // With ignoreNullValues false, the null name is written as "name":null. With true, the
        // next line leaves the key out altogether.
        assertEquals("{\"name\":null,\"count\":1}", write(new Item(null, 1), false));
        assertEquals("{\"count\":1}", write(new Item(null, 1), true));
    }

    @Test
    public void theJsonWriterRefusesWhatItCannotWrite() {
        Map<Object, Object> numberKey = new HashMap<>();
        numberKey.put(1, "one");
        // Only String map keys are accepted. The message names the bad key, here 1, and its type.
        EncodingException keyError = assertThrows(EncodingException.class, () -> write(numberKey, false));
        assertTrue(keyError.getMessage().startsWith("Only String keys are currently supported in maps, got 1 of type"));
        // An object with no registered encoder fails, and the message gives its class name.
        EncodingException noEncoder = assertThrows(EncodingException.class, () -> write(new Object(), false));
        assertEquals("Couldn't find encoder for type java.lang.Object", noEncoder.getMessage());

        JsonObjectWriter writer = new JsonObjectWriter(new BufferedWriter(new StringWriter()), new HashMap(), new HashMap(), new EntryEncoder(0), false);
        // Clearing active by hand puts the writer in a state where it no longer takes fields, and
        // encodeField then throws IllegalStateException.
        writer.active = false;
        assertThrows(IllegalStateException.class, () -> writer.encodeField("x", "name"));
    }

    @Test
    public void typeTokensOfTheSameTypeAreEqual() throws Exception {
        // Two separate getGenericType calls for the same field. The tokens must still be equal and
        // hash alike, so equality goes by the type, not by identity.
        TypeToken token = new TypeToken(PartsTest.class.getField("names").getGenericType());
        TypeToken same = new TypeToken(PartsTest.class.getField("names").getGenericType());
        assertEquals(token, same);
        assertEquals(token.hashCode(), same.hashCode());
        // The raw List is not equal to List<String>, though token.rawType is List.class.
        assertNotEquals(token, new TypeToken(List.class));
        assertSame(List.class, token.rawType);
        assertEquals("java.util.List<java.lang.String>", token.toString());
    }

    @Test
    public void aSizedDrawableReportsItsGivenSize() {
        ColorDrawable color = new ColorDrawable(0xFFFF6F00);
        SizedDrawable sized = new SizedDrawable(color, 24, 12);
        // A ColorDrawable has no intrinsic size of its own, so 24 by 12 can only come from the
        // SizedDrawable.
        assertEquals(24, sized.getIntrinsicWidth());
        assertEquals(12, sized.getIntrinsicHeight());
        // The wrapped drawable is handed back as the same instance.
        assertSame(color, sized.getDrawable());
    }

    @Test
    public void theProxyAuthenticatorAnswersAProxysRequest() {
        Authenticator.setDefault(new ProxyAuthenticator("user", "secret"));
        try {
            // A PROXY request for an http proxy must get back the name and password the
            // authenticator was built with.
            PasswordAuthentication answer = Authenticator.requestPasswordAuthentication("proxy.test", null, 3128, "http",
                    "proxy", "basic", null, Authenticator.RequestorType.PROXY);
            assertEquals("user", answer.getUserName());
            assertEquals("secret", new String(answer.getPassword()));
        } finally {
            // The default authenticator is JVM-wide, so it is cleared even when an assertion
            // fails. Otherwise later tests would inherit it.
            Authenticator.setDefault(null);
        }
    }
}
