/*
 * Checks the small helpers in Common, Validations and JsonPlaceHolderApi. It covers date and time
 * formatting, the version name and cache removal, then the number, e-mail and password checks with
 * the error texts they put on a real TextInputLayout, and finally the URLs Retrofit builds for the
 * two GET endpoints.
 */
package versionx.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import versionx.facility.Activity.VerificationActivity;
import versionx.facility.Utills.Common;
import versionx.facility.Utills.JsonPlaceHolderApi;
import versionx.facility.Utills.Validations;

public class HelpersTest extends AppTestBase {

    @Test
    public void datesTimesVersionAndCache() throws Exception {
        // 15,552,000,000 ms is 180 days after the epoch, mid-1970, so the year is 1970 in any time
        // zone.
        assertEquals("1970", Common.getDate(15_552_000_000L, "yyyy"));
        // The value depends on the clock, so only its shape is checked; \S+ accepts whatever AM/PM
        // marker the locale gives.
        assertTrue(Common.getCurrentTime("hh:mm a").matches("\\d\\d:\\d\\d \\S+"));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.0", Common.getVersionNumber(context));
        File cached = new File(context.getCacheDir(), "images/logo.png");
        // Both calls must succeed, so the file really exists before deleteCache runs.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        new Common().deleteCache(context);
        // The check is on the directory, so deleteCache must remove the folders as well as the
        // file in them.
        assertFalse(cached.getParentFile().exists());
    }

    @Test
    public void numberEmailAndPasswordChecks() {
        // Both the length and the digits matter: "42" fails the length of 3, and "04a" has the
        // right length but a letter.
        assertTrue(Validations.isNumberValid("042", 3));
        assertFalse(Validations.isNumberValid("42", 3));
        assertFalse(Validations.isNumberValid("04a", 3));
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // Any TextInputLayout will do; its error text appears in the view tree, where texts() can
        // find it.
        TextInputLayout layout = screen.findViewById(R.id.tl_login_code);
        assertTrue(Validations.CheckEmail(layout, "desk@app.example"));
        assertFalse(Validations.CheckEmail(layout, "desk@"));
        assertTrue(texts(screen).contains("Enter a valid e-mail address !"));
        // Four characters are refused and five accepted, and the accepted password clears the
        // earlier error text.
        assertFalse(Validations.isValidPassword(layout, "abcd"));
        assertTrue(texts(screen).contains("Enter a valid password!"));
        assertTrue(Validations.isValidPassword(layout, "abcde"));
        assertFalse(texts(screen).contains("Enter a valid password!"));
    }

    @Test
    public void theEndpointsSendTheTokenWithTheirGet() {
        JsonPlaceHolderApi api = new Retrofit.Builder().baseUrl("http://localhost/")
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        return body -> null;
                    }
                }).build().create(JsonPlaceHolderApi.class);
        // The token argument ends up as the token query parameter on each endpoint's path.
        assertEquals("http://localhost/posts?token=t1", api.getPosts("t1").request().url().toString());
        assertEquals("http://localhost/confRoomGet?token=t1", api.getConfRooms("t1").request().url().toString());
    }
}
