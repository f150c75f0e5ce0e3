/*
 * Checks two web screens by reading the last URL that Robolectric's shadow recorded for each
 * WebView. The register screen's agreement button starts the web view activity, which shows its
 * title and loads the agreement page; the meaning index loads its own page.
 */
package com.sg.drareto.ui.common;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sg.drareto.AppTestBase;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.meaning.MeaningIndexActivity;
import com.sg.drareto.ui.member.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {

    @Test
    public void theAgreementAndMeaningScreensLoadTheirPages() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.agree_btn).performClick();
        Intent agreement = shadowOf(register).getNextStartedActivity();
        // The started intent has to be turned into an activity by hand, because Robolectric
        // records it but does not launch it.
        MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class, agreement).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertEquals("http://www.agreement-host.example/app-web/agreement.html",
                shadowOf((WebView) page.findViewById(R.id.my_web_view)).getLastLoadedUrl());

        MeaningIndexActivity meaning = Robolectric.buildActivity(MeaningIndexActivity.class).setup().get();
        assertEquals("http://www.meaning-host.example/rxys-web/api/v1/data/meaning",
                shadowOf((WebView) meaning.findViewById(R.id.my_web_view)).getLastLoadedUrl());
    }
}
