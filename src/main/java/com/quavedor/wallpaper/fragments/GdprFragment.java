/*
 * Inflates a consent screen and asks the Google consent SDK to refresh the user's ad-consent
 * status. It then builds a consent form that offers personalized and non-personalized ads and
 * links to a privacy policy page. The form is loaded and shown from onCreateView, and its loaded
 * callback shows it again once loading completes. Closing the form finishes the hosting activity,
 * while the toolbar's navigation icon starts MainActivity instead. The form is kept in a field so
 * the listener callbacks can reach it.
 */
package com.quavedor.wallpaper.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.MainActivity;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fragment class that shows GDPR consent form.
 *
 */


public class GdprFragment extends Fragment {
    /**
     * Kept as a field because the anonymous listener calls show() on it after build() has
     * returned; it is assigned before load() starts, so callbacks always see it set.
     */
    ConsentForm consentForm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View view = inflater.inflate(R.layout.gdpr_fragment, container, false);
        /**
         * Set up toolbar.
         */
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {
               // The navigation icon launches MainActivity as a new activity rather than popping
               // back to an earlier screen.
               Intent intent= new Intent(getActivity(), MainActivity.class);
               startActivity(intent);
           }
        });

        /**
         * Initialize the consent information.
         */
        URL privacyUrl = null;
        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        String[] publisherIds = {"pub-0000000000000000"};
        // The status update runs asynchronously and its result is not read here; the form below is
        // built and loaded without waiting for it.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });

        /**
         * Create the consent form.
         */
        try {
            // If the URL cannot be parsed, the stack trace is printed and privacyUrl stays null
            // when it is handed to the builder.
            privacyUrl = new URL("http://www.studio.example/p/privacy-policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(getActivity(), privacyUrl)
                .withListener(new ConsentFormListener() {
                    // Called after load() has finished fetching the form, so show() here displays
                    // a fully loaded form.
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded, show it.
                        consentForm.show();
                    }

                    // Runs whichever option the user picked; the activity holding this fragment is
                    // finished at the end, so the consent screen goes away.
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        /**  Ad request asking for non-personalized ads.   */
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        AdRequest adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                                .build();
                        getActivity().finish();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form failed to load or open.
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // load() starts fetching the form asynchronously, and show() is called right after it;
        // onConsentFormLoaded calls show() again once loading completes.
        consentForm.load();
        consentForm.show();
        return view;
    }
}
