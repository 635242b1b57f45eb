/*
 * Settings screen with a push-notification switch kept in a stored preference, plus rows for
 * sharing, rating, clearing the image cache, opening the DMCA and privacy pages, the GDPR screen
 * and a bug-report email. onCreateView inflates rootView, then setupViews finds the views and
 * restores the switch, then setupListeners attaches the handlers. That order matters: setupViews
 * needs rootView, and the listeners go onto fields that setupViews assigns. Because the switch is
 * restored before its change listener exists, restoring it does not rewrite the preference.
 */
package com.quavedor.wallpaper.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.GDPRActivity;
import com.quavedor.wallpaper.utilities.ImageUtils;
import com.quavedor.wallpaper.utilities.Preferences;
import com.onesignal.OneSignal;

public class SettingsFragment extends Fragment {

    private LinearLayout shareLayout, rateLayout, cacheLayout, dmcaLayout, privacyPolicyLayout, bugsLayout, gdprLayout;
    private SwitchCompat pushSwitch;
    private TextView versionText;
    /**
     * Stores the "block_notification" choice as "1" for on and "2" for off.
     */
    private Preferences prefs;
    private Toolbar toolbar;
    private View rootView;

    private void setupViews() {
        prefs = new Preferences(getActivity());
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        pushSwitch = (SwitchCompat) rootView.findViewById(R.id.switchPush);

        // Only the stored value "1" turns the switch on. An unset value, "2" or anything else
        // leaves it off.
        if (TextUtils.isEmpty(prefs.getString("block_notification")) || !prefs.getString("block_notification").equals("1")) {
            pushSwitch.setChecked(false);
        } else {
            pushSwitch.setChecked(true);
        }

        // Follows the stored choice; an off choice was applied when it was stored.
        if (pushSwitch.isChecked()) {
            OneSignal.setSubscription(true);
        }

        shareLayout = (LinearLayout) rootView.findViewById(R.id.llShare);
        rateLayout = (LinearLayout) rootView.findViewById(R.id.llRate);
        cacheLayout = (LinearLayout) rootView.findViewById(R.id.llCache);
        dmcaLayout = (LinearLayout) rootView.findViewById(R.id.llDmca);
        gdprLayout = (LinearLayout) rootView.findViewById(R.id.llGDPR);
        versionText = (TextView) rootView.findViewById(R.id.version);
        privacyPolicyLayout = (LinearLayout) rootView.findViewById(R.id.llPrivacyPolicy);
        bugsLayout = (LinearLayout) rootView.findViewById(R.id.llBugs);
        // Literal version string, repeated in getDeviceInfo; change both together.
        versionText.setText("2.7.441302019");
        TextView location = (TextView) rootView.findViewById(R.id.storage_location);
        // Shown path is a fixed external-storage prefix followed by the saved_folder_name string
        // resource.
        location.setText("/storage/emulated/0/" + getResources().getString(R.string.saved_folder_name));
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling.
                getActivity().onBackPressed();
            }
        });
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The values written here are the ones setupViews reads on the next opening.
                if (isChecked) {
                    OneSignal.setSubscription(true);
                    prefs.putString("block_notification", "1");
                } else {
                    OneSignal.setSubscription(false);
                    prefs.putString("block_notification", "2");
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // Message is the share_text resource plus a store link built from the running
                // package name.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getActivity().getPackageName();
                try {
                    // The market: scheme is tried first; the web store page is the fallback when
                    // no app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cache is cleared only on "Yes"; "Cancel" just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Confirmation");
                builder.setMessage("Do you want to clear cache?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ImageUtils.clearCache(getActivity());
                        // The toast shows 200 ms after the clear call, on a Handler bound to the
                        // calling thread. The application context still serves if the fragment is
                        // detached by then.
                        final Context context = getActivity().getApplicationContext();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Cache cleared.", Toast.LENGTH_SHORT).show();
                            }
                        }, 200);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        dmcaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the DMCA page from its string resource in whatever app handles the URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dmca_url))));
            }
        });
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy policy page comes from a string resource in the same way.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            }
        });
        gdprLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), GDPRActivity.class));
            }
        });
        bugsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With this as the selector, the intent is resolved as a bare mailto: intent, so
                // only mail apps match. The intent it is set on still carries the recipient,
                // subject and body.
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));

                Intent emailApp = new Intent(Intent.ACTION_SENDTO);
                emailApp.setData(Uri.parse("mailto:"));
                emailApp.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
                emailApp.putExtra(Intent.EXTRA_SUBJECT, "Bugs - Suggestions");
                emailApp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailApp.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The body starts with device details from getDeviceInfo.
                emailApp.putExtra(Intent.EXTRA_TEXT, getDeviceInfo());
                emailApp.setSelector(selectorIntent);

                try {
                    startActivity(emailApp);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app handles mailto:.
                    Toast.makeText(getActivity(), "No email app found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Static, so it needs no fragment or context. It leads with three blank lines, then gives
     * brand and model, OS release and the app version, one per line, e.g. "Device: brand model"
     * then "Device OS: release".
     */
    public static String getDeviceInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        stringBuilder.append("\n");
        stringBuilder.append("\n");
        stringBuilder.append("Device: ");
        stringBuilder.append(Build.BRAND);
        stringBuilder.append(" ");
        stringBuilder.append(Build.MODEL);
        stringBuilder.append("\n");
        stringBuilder.append("Device OS: ");
        stringBuilder.append(Build.VERSION.RELEASE);
        stringBuilder.append("\n");
        stringBuilder.append("App Version: ");
        stringBuilder.append("2.7.441302019");

        return stringBuilder.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // rootView has to be assigned before setupViews, which looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        setupViews();
        setupListeners();
        return rootView;
    }
}
