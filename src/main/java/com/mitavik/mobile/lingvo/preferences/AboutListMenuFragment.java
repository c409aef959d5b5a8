/*
 * Lists AboutListAdapter rows and turns a click into an action chosen by row position: opening the
 * settings or about screens, opening web or store links, sharing, or composing a support email.
 * Clicks go from onListItemClick straight to notifyListItemSelected with the raw position, and the
 * AboutListListener installed in setupViews switches on that number. The support email body is
 * built from device, app, engine, storage and memory details at the moment it is sent.
 */
package com.mitavik.mobile.lingvo.preferences;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.os.ConfigurationCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Toast;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.UriUtils;

public class AboutListMenuFragment extends ListMenuFragment <Integer>{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.v("AboutListMenuFragment", "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.v("AboutListMenuFragment", "onCreateView()");
		return inflater.inflate(R.layout.lib_about_menu_fragment, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Passes the position itself rather than the adapter item, since the listener's type
		// argument is Integer; the base override, which looks up the item and sets the selection,
		// is not called.
		notifyListItemSelected(position);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.v("AboutListMenuFragment", "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
		// Has to run after the view exists, because setupViews looks up appScroll through
		// getView().
		setupViews();
	}

	private void setupViews(){
		setListener(new AboutListListener());
        setListAdapter(new AboutListAdapter(getActivity()));

		HorizontalScrollView appScroll = (HorizontalScrollView) getView().findViewById(R.id.appScroll);

		// Hides the horizontal app strip when the layout gives it no children, so it takes no
		// space.
		if(appScroll.getChildCount() == 0){
			appScroll.setVisibility(View.GONE);
		}
	}

	public class AboutListListener implements	ListMenuFragment.OnListItemSelectedListener<Integer> {

		@Override
			public void onListItemSelected(Integer position) {
				// Cases follow the order of AboutListAdapter.initializeList: settings, FAQ,
				// support, rate, share, two follow links, about; positions outside 0 to 7 do
				// nothing.
				switch (position) {
				case 0:
					startActivity(new Intent(getActivity(),
							HoneycombSettingsActivity.class));

					break;
				case 1:
					UriUtils.openUri(getActivity(),
							Uri.parse(getString(R.string.url_faq)));
					break;
				case 2:
					initiateEmailToSupport();
					break;
				case 3:
					// Opens the store page through a market-scheme URI; UriUtils decides what
					// happens when no app can handle it.
					UriUtils.openUri(getActivity(), Uri
							.parse("market://details?id=com.mitavik.mobile.lingvo.market"));
					break;
				case 4:
					// Create and set the share subject and text parameters
					shareApp();
					break;

				case 5:
					UriUtils.openUri(getActivity(),
							Uri.parse(getString(R.string.url_follow_facebook)));
					break;

				case 6:
					UriUtils.openUri(getActivity(),
							Uri.parse(getString(R.string.url_follow_twitter)));
					break;

				case 7:
					showAboutInfo();
					break;

				default:
					break;
				}
			}

			private void addItemToInfoForSupport(StringBuilder info,
					int titleResource, String value) {
				// Each entry goes on its own line as "title - value".
				info.append('\n').append(getString(titleResource)).append(" - ")
						.append(value);
			}

			private String collectInfoForSupport() {
				StringBuilder info = new StringBuilder(
						getString(R.string.support_email_device_info));
				// Add device info
				addItemToInfoForSupport(info,
						R.string.support_email_device_manufacturer,
						Build.MANUFACTURER.toUpperCase());
				addItemToInfoForSupport(info,
						R.string.support_email_device_model,
						Build.MODEL);
				addItemToInfoForSupport(info,
						R.string.support_email_android_version,
						Build.VERSION.RELEASE);
				addItemToInfoForSupport(info,
						R.string.support_email_system_language,
						ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0)
								.getDisplayLanguage());
				// Add app version
				addItemToInfoForSupport(info,
						R.string.support_email_app_version,
						"4.8.6");
				// Add used languages pair
				CLanguagePair langPair = Lingvo.getEngineManager().getEngine()
						.Dictionaries().GetCurrentLanguagePair();
				// Uses the "not available" text unless the engine's current pair is valid; a valid
				// pair is shown as the headings language name, "=>", then the contents language
				// name.
				String langsValue = getString(R.string.support_email_not_available_language_pair);
				if (langPair.IsValid()) {
					langsValue = langPair.HeadingsLangId.Name() + "=>"
							+ langPair.ContentsLangId.Name();
				}
				addItemToInfoForSupport(info,
						R.string.support_email_app_languages, langsValue);
				// Add available disk space.
				long size = getActivity().getFilesDir().getFreeSpace();
				// Free space is measured on the volume that holds the app's internal files
				// directory and is formatted in short units.
				addItemToInfoForSupport(info, R.string.support_email_disk_space,
						Formatter.formatShortFileSize(getActivity(), size));
				// Add available memory
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) getActivity()
						.getSystemService(Activity.ACTIVITY_SERVICE);
				// getMemoryInfo fills the passed object; availMem is the memory available to the
				// system, in bytes.
				activityManager.getMemoryInfo(memoryInfo);
				long availableMemory = memoryInfo.availMem;
				addItemToInfoForSupport(info, R.string.support_email_memory,
						Formatter.formatShortFileSize(getActivity(), availableMemory));

				return info.toString();
			}

			private void initiateEmailToSupport() {
				// ACTION_SENDTO with a bare mailto: URI limits matching to email apps; the
				// recipient comes from EXTRA_EMAIL rather than from the URI.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:"));

				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { getString(R.string.mail_support) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.mail_support_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, collectInfoForSupport());
				// Checks for a handler first, because starting an intent that no app resolves
				// throws ActivityNotFoundException; a toast is shown instead.
				if (emailIntent.resolveActivity(getActivity()
						.getPackageManager()) != null) {
					startActivity(emailIntent);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.message_no_email_app),
							Toast.LENGTH_LONG).show();
				}
			}

			private void shareApp() {

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.setType("text/plain");

				// Add data to the intent, the receiving app will decide
				// what to do with it.
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.subject_share_body));
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.text_share_body));

				// Wrapping the intent in a chooser makes the system show the app picker each time,
				// titled with the share label.
				startActivity(Intent.createChooser(shareIntent,
						getString(R.string.label_share)));
			}

			private void showAboutInfo() {

				Intent startAboutActivity = new Intent(getActivity(),
						AboutActivity.class);
				startActivity(startAboutActivity);
			}
		}
}
