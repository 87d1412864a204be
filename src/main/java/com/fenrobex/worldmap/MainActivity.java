/*
 * Shows a world map of the user's travels: a home location and a list of paths are kept in two
 * semicolon-separated CSV files in the app's private files directory and drawn as an amMap chart
 * inside a WebView. Dialogs send typed place names to the Google Maps geocoding web service on a
 * background thread, and results come back to the UI thread through the shared Handler. Picks for
 * a new path collect in pathsToAdd until they are saved. After each change to either file,
 * loadMyWorldMap re-reads both files and rebuilds the whole HTML page; onResume also calls it
 * after a short delay. When the key package check fails, a banner ad is added and the floating
 * button is raised above it.
 */
package com.fenrobex.worldmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {

	/**
	 * AdMob ad unit id given to the banner that loadAds creates.
	 */
	public static final String adMobId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * Log tag shared by every log call here, including the static file readers.
	 */
	static String TAG = "[ccwWorldMap]";

	/**
	 * Durations in milliseconds; Snackbar.make accepts any positive duration in milliseconds as
	 * well as its LENGTH_ constants.
	 */
	static int SNACKBAR_DURATION = 8000;
	static int SNACKBAR_LONG_DURATION = 15000;
	/**
	 * Length in milliseconds of each circular reveal started by circleRevealAnimateView.
	 */
	static int CIRCLE_REVEAL_ANIMATION_DURATION = 1000;

	/**
	 * File names are resolved against getFilesDir(). home.dat holds a single row
	 * name;latitude;longitude. locations.dat holds one row per path: a stop count, then name,
	 * latitude and longitude for each stop.
	 */
	static String homeLocationFileName = "home.dat";
	static String locationsFileName = "locations.dat";

	/**
	 * Aliases of this, so anonymous listeners can reach the activity without writing
	 * MainActivity.this.
	 */
	Activity activity = this;
	/**
	 * Created in onCreate on the UI thread, so runnables posted from the search threads run on the
	 * UI thread. It is null before onCreate.
	 */
	Handler handler;

	/**
	 * Anchor view for every Snackbar shown by this activity; it must be set before any of them.
	 */
	CoordinatorLayout rootLayout;

	/**
	 * Shared by the add-path dialog listeners and conductLocationSearch. Rows are added in the
	 * order searches succeed, not by field, and that order becomes the stop order of the saved
	 * path. showAddPathDialog clears the list each time the dialog opens.
	 */
	List<String[]> pathsToAdd = new ArrayList<>(); // index 0 : name, 1 : latitude String, 2 : longitude String
	Context context = this;

	/**
	 * Returns true only when the named package is installed and its application label matches
	 * exactly. A missing package throws NameNotFoundException, which is caught so the result stays
	 * false. The check runs again in onCreate, onStart and onCreateOptionsMenu rather than being
	 * cached.
	 */
	public static boolean isKeyInstalled(Context ctx) {
		boolean key = false;
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo("com.example.myworldmapkey", PackageManager.GET_ACTIVITIES);
			String name = ctx.getPackageManager().getApplicationLabel(pinfo.applicationInfo).toString();
			key = name.equals("MyWorldMapKey");
		} catch (PackageManager.NameNotFoundException e) {
			//Nothing to do
		}
		return key;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		rootLayout = findViewById(R.id.rootLayout);
		// Built on the UI thread, so the Handler is bound to the main looper.
		handler = new Handler();

		FloatingActionButton fab = findViewById(R.id.floatingActionButton);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAddPathDialog();
			}
		});

		// leave room above the ad banner
		if( ! isKeyInstalled(this) ){
			// The margin is in raw pixels, not dp, so the physical gap above the banner depends on
			// screen density.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
			layoutParams.bottomMargin = 188;
		}
	}

	/**
	 * Posted to the handler so the banner is added on the UI thread. Because onStart runs on every
	 * return to the foreground, the child-count check keeps the layout from getting a second
	 * AdView.
	 */
	private void loadAds() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout adLayout = findViewById(R.id.adLayout);
				if (adLayout.getChildCount() == 0) {
					AdView adView = new AdView(getBaseContext());
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(adMobId);

					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);

					adLayout.addView(adView);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Checked on every start, so installing the key package takes effect the next time the
		// activity starts.
		if(! isKeyInstalled(this)) {
			loadAds();
		}

		CCWAnalytics.sendAnalyticsEvent(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the map 100 ms after each resume, so changes made in other screens (such as the
		// settings read in loadMyWorldMap) appear on return.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMyWorldMap();
			}
		}, 100);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Replacing the page with a bare break tag unloads the map page and its animated script
		// while the activity is paused. onResume loads the full map again.
		String html = "<br>";
		WebView myWebView = findViewById(R.id.mainWebView);
		myWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 7 are matched in onOptionsItemSelected. The ids do not follow the order
		// the items are added.
		MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, "Set home city");
		item.setIcon(R.drawable.ic_home_white_48dp);
		// Evaluated when the menu is built, so the home item is pinned to the action bar only if
		// no home was stored at that moment.
		if( getHomeLocation() == null ) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		menu.add(Menu.NONE, 1, Menu.NONE, "Add new path").setIcon(R.drawable.ic_add_location_white_48dp);
		menu.add(Menu.NONE, 3, Menu.NONE, "Edit My World Map locations").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, 7, Menu.NONE, "Travel Statistics").setIcon(R.drawable.msc_chart_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 6, Menu.NONE, "Share app").setIcon(R.drawable.ic_share_white_48dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 5, Menu.NONE, "Settings");
		menu.add(Menu.NONE, 2, Menu.NONE, "About");

		// The remove-ads entry appears only when the key package check fails.
		if( ! MainActivity.isKeyInstalled(getBaseContext()) ){
			menu.add(Menu.NONE, 4, Menu.NONE, "Remove ads");
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 2: {
				showAboutBox();
			}
			break;
			case 0: {
				showSetHomeDialog();
			}
			break;
			case 1: {
				showAddPathDialog();
			}
			break;
			case 3: { // edit locations
				// Null when locations.dat cannot be read, for example before any path is saved or
				// after Clear all deleted it.
				final List<String[]> locations = getLocations();

				if (locations != null) {
					RecyclerView editRecyclerView = new RecyclerView(MainActivity.this);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this);
					linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
					editRecyclerView.setLayoutManager(linearLayoutManager);

					// sortLocations reorders this same list in place by the first stop's name, so
					// the adapter shows paths alphabetically while holding the same row objects.
					final WorldMapCityAdapter locationsAdapter = new WorldMapCityAdapter(MainActivity.this, sortLocations(locations));
					editRecyclerView.setAdapter(locationsAdapter);

					// The touch callback is given the adapter itself, so gesture edits land in the
					// adapter's list, which Save reads back.
					ItemTouchHelper.Callback callback = new WorldMapCityItemTouchHelper(locationsAdapter);
					ItemTouchHelper helper = new ItemTouchHelper(callback);
					helper.attachToRecyclerView(editRecyclerView);

					AlertDialog editDialog = new AlertDialog.Builder(MainActivity.this)
							.setTitle("My World Map Locations")
							.setView(editRecyclerView)
							.setPositiveButton("Save", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// The file is deleted first. Each row is then appended again
									// through addLocationsPath, which finds no file on the first
									// call, starts a new list and rewrites the whole file on every
									// call, so N rows mean N rewrites.
									deleteLocationsFile();

									List<String[]> locations = locationsAdapter.getLocations();

									for (int j = 0; j < locations.size(); j++) {
										String[] currentLocation = locations.get(j);

										// Row layout is count, then three columns per stop. For
										// count 2 the names sit at indexes 1 and 4, latitudes at 2
										// and 5, longitudes at 3 and 6. A non-numeric count makes
										// parseInt throw NumberFormatException.
										int numberOfLocationsInPath = Integer.parseInt(currentLocation[0]);
										String[] names = new String[numberOfLocationsInPath];
										String[] latitudes = new String[numberOfLocationsInPath];
										String[] longitutes = new String[numberOfLocationsInPath];

										for (int k = 0; k < numberOfLocationsInPath; k++) {
											names[k] = currentLocation[k * 3 + 1];
											latitudes[k] = currentLocation[k * 3 + 2];
											longitutes[k] = currentLocation[k * 3 + 3];
										}

										// Passing false suppresses the per-path Snackbar; one
										// summary message follows the loop.
										addLocationsPath(names, latitudes, longitutes, false);
									}

									loadMyWorldMap();

									// Reports the number of rows the adapter still held when Save
									// was pressed.
									Snackbar.make(rootLayout, locations.size() + " path(s) saved successfully", SNACKBAR_DURATION).show();
								}
							})
							.setNegativeButton("Clear all", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// A second dialog asks for confirmation; the file is deleted
									// only on Yes, and No leaves everything as it was.
									AlertDialog deleteLocationsConfirmDialog = new AlertDialog.Builder(MainActivity.this)
											.setMessage("Are you sure you want to delete all your locations?")
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													// After the delete, getLocations returns null, so
													// the rebuilt map shows only home and prompts the
													// user to add a path.
													deleteLocationsFile();

													loadMyWorldMap();

													Snackbar.make(rootLayout, "All locations cleared", SNACKBAR_DURATION).show();
												}
											})
											.setNegativeButton("No", null)
											.create();
									deleteLocationsConfirmDialog.setOnShowListener(getButtonTextColorBlackOnShowListener());
									deleteLocationsConfirmDialog.show();
								}
							})
							.setNeutralButton("Cancel", null)
							.create();
					editDialog.setOnShowListener(getButtonTextColorBlackOnShowListener());
					editDialog.show();

				} else { // locations == null
					// The toast and the add-path Snackbar appear after a two-second delay rather
					// than right away.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "There are no paths entered yet. Try adding a new path.", Toast.LENGTH_SHORT).show();
							Snackbar.make(rootLayout, "Add a new path", SNACKBAR_LONG_DURATION)
									.setAction("Add", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											showAddPathDialog();
										}
									}).show();
						}
					}, 2000);
				}
			} break;
			case 4: { // remove ads activity
				// Hands the page to whatever app handles ACTION_VIEW for a web address.
				String url = "http://www.worldmap.example/myworldmapkey.html";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} break;
			case 7: { // statistics activity
				Intent intent = new Intent(getBaseContext(), StatisticsActivity.class);
				startActivity(intent);
			} break;
			case 5: { // settings activity
				Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
				startActivity(intent);
			} break;
			case 6: { // share app
				// Uses the static helper so other screens can share the app the same way.
				shareApp(activity);
			} break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showAboutBox() {
		// Shown as the version if the package lookup throws.
		String versionNumber = "??";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNumber = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing to do here
		}

		String aboutMessage = "Version " + versionNumber + "\n\nBy Jane Doe, PhD\nworldmap.example\n";

		TextView aboutMessageTextView = new TextView(MainActivity.this);
		SpannableString s = new SpannableString(aboutMessage);
		// Linkify.ALL turns the web address in the text into a span; LinkMovementMethod is what
		// makes that span respond to taps.
		Linkify.addLinks(s, Linkify.ALL);
		aboutMessageTextView.setText(s);
		aboutMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// Padding is in raw pixels on all four sides.
		int padding = 48;
		aboutMessageTextView.setPaddingRelative(padding, padding, padding, padding);
		aboutMessageTextView.setTextSize(18f);

		AlertDialog aboutDialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle(getString(R.string.app_name))
				.setIcon(R.drawable.my_world_map_icon)
				.setView(aboutMessageTextView)
				.setPositiveButton("Ok", null)
				.setNeutralButton("Share app", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						shareApp(activity);
					}
				})
				.create();
		aboutDialog.setOnShowListener(getButtonTextColorBlackOnShowListener());
		aboutDialog.show();
	}

	/**
	 * Static so any Activity can start the share chooser. The subject and text are built from the
	 * app_name string resource.
	 */
	public static void shareApp(Activity activity){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " App");
		sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " http://www.worldmap.example/myworldmap/");
		activity.startActivity(Intent.createChooser(sendIntent, "Share this app with..."));
	}

	/**
	 * Dialog buttons only exist once the dialog is shown, so their colour is set in an
	 * OnShowListener instead of at build time. All three button slots are recoloured whichever
	 * ones the dialog uses.
	 */
	private DialogInterface.OnShowListener getButtonTextColorBlackOnShowListener() {
		return new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				AlertDialog.class.cast(dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(android.R.color.black));
				AlertDialog.class.cast(dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(android.R.color.black));
				AlertDialog.class.cast(dialogInterface).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(android.R.color.black));
			}
		};
	}

	/**
	 * Reveals from the centre, growing from radius 0 to half the diagonal: a 400 by 300 view gives
	 * cx 200, cy 150 and a final radius of 250. createCircularReveal throws IllegalStateException
	 * on a detached view, which is why nothing happens unless the view is attached.
	 */
	void circleRevealAnimateView(final View view){
		if(view.isAttachedToWindow()){
			final int cx = view.getWidth() / 2;
			final int cy = view.getHeight() / 2;

			final float initialRadius = 0;
			final float finalRadius = (float) Math.hypot(cx, cy);

			ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, finalRadius).setDuration(CIRCLE_REVEAL_ANIMATION_DURATION).start();
		}
	}

	/**
	 * The EditText's Enter, Search and D-pad centre keys and the search button all lead to the
	 * same geocoding search, which receives the dialog so it can hide it.
	 */
	private void showSetHomeDialog() {
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		final View customView = inflater.inflate(R.layout.dialog_set_home, null);
		final EditText homeLocationEditText = customView.findViewById(R.id.homeLocationEditText);
		final Button searchButton = customView.findViewById(R.id.searchButton);

		final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("Set home city")
				.setIcon(R.drawable.my_world_map_icon)
				.setView(customView)
				.create();

		homeLocationEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN means one key press starts one search instead of two.
				// Returning true consumes the key so Enter does not reach the field.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_SEARCH:
							conductHomeLocationSearch(dialog, homeLocationEditText.getText().toString());
							return true;
						default:
							break;
					}
				}
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				conductHomeLocationSearch(dialog, homeLocationEditText.getText().toString());
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Started on show because the reveal needs the views attached to a window.
				circleRevealAnimateView(homeLocationEditText);
				circleRevealAnimateView(searchButton);
			}
		});
		dialog.show();
		// Requests that the soft keyboard stay visible while the dialog is up.
		if (getWindow() != null) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Blank input only shows a toast. Without a connection a Snackbar appears and the dialog is
	 * hidden. Otherwise the geocoding request runs on a new thread, since the platform forbids
	 * network calls on the UI thread, and every dialog change is posted back through the handler.
	 */
	private void conductHomeLocationSearch(final AlertDialog callingDialog, final String query) {
		if (query.trim().equals("")) {
			Toast.makeText(MainActivity.this, "Please enter a location and try again", Toast.LENGTH_LONG).show();
		} else {
			if (CCWDownloadHelper.isConnected(MainActivity.this)) {
				final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setTitle("Searching for location...");
				progressDialog.setIcon(R.drawable.my_world_map_icon);
				// Not cancelable, so it stays up until one of the two posted branches below
				// dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);

				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.show();
							}
						});

						// Uri.encode makes the trimmed query safe in a URL, for example "New York"
						// becomes "New%20York".
						final String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(query.trim());
						final String httpReturn = CCWDownloadHelper.getHttpReturn(url);
						// All three arrays come from the same response, so index i of each
						// describes the same result.
						final String[] names = CCWJSON.getGoogleMapsGeocodeNames(httpReturn);
						final String[] latitudes = CCWJSON.getGoogleMapsGeocodeLatitudes(httpReturn);
						final String[] longitudes = CCWJSON.getGoogleMapsGeocodeLongitudes(httpReturn);

						if (names == null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(MainActivity.this, "Query '" + query.trim() + "' returned no results", Toast.LENGTH_LONG).show();
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.setProgress(100);
									progressDialog.dismiss();
									// The home dialog is hidden as soon as results arrive, before
									// the user picks or confirms one.
									callingDialog.hide();

									// Several results open a single-choice list. A single result
									// goes straight to storage, using index 0 of each array.
									if (names.length > 1) {
										ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.select_dialog_singlechoice);
										for (int i = 0; i < names.length; i++) {
											arrayAdapter.add(names[i]);
										}

										AlertDialog chooserDialog = new AlertDialog.Builder(MainActivity.this)
												.setTitle("Select location...")
												.setIcon(R.drawable.my_world_map_icon)
												.setNegativeButton("Cancel", null)
												.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {
														String name = names[i];
														String latitude = latitudes[i];
														String longitude = longitudes[i];

														showHomeStorageConfirmationDialog(name, latitude, longitude);
													}
												})
												.create();
										chooserDialog.setOnShowListener(getButtonTextColorBlackOnShowListener());
										chooserDialog.show();
									} else { // only one location found
										String name = names[0];
										String latitude = latitudes[0];
										String longitude = longitudes[0];

										showHomeStorageConfirmationDialog(name, latitude, longitude);
									}
								}

								// With no stored home, the pick is saved at once. Otherwise the
								// user must confirm before the old home.dat is overwritten, and
								// choosing No leaves it unchanged.
								private void showHomeStorageConfirmationDialog(final String name, final String latitude, final String longitude) {
									if( getHomeLocation() == null ){
										setHomeLocation(name, latitude, longitude);
										loadMyWorldMap();
									}
									else {
										AlertDialog homeSetConfirmationDialog = new AlertDialog.Builder(MainActivity.this)
												.setTitle(getString(R.string.app_name))
												.setIcon(R.drawable.my_world_map_icon)
												.setMessage("Would you like to store your new home location?\n\n" + name + "\n(" + latitude + ", " + longitude + ")")
												.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int j) {
														setHomeLocation(name, latitude, longitude);
														loadMyWorldMap();
													}
												})
												.setNegativeButton("No", null)
												.create();
										homeSetConfirmationDialog.setOnShowListener(getButtonTextColorBlackOnShowListener());
										homeSetConfirmationDialog.show();
									}
								}
							});
						}
					}
				}).start();
			} else { // no internet
				handler.post(new Runnable() {
					@Override
					public void run() {
						Snackbar.make(rootLayout, "Internet connection required to search and add location", SNACKBAR_DURATION).show();
						// Posted through the handler even though this branch already runs on the
						// UI thread.
						callingDialog.hide();
					}
				});
			}
		}
	}

	/**
	 * Clears earlier picks, then refuses to open unless a home exists, since every saved path
	 * starts at home. Save stays disabled until a search succeeds, and the add-row button stays
	 * invisible until a search is started.
	 */
	private void showAddPathDialog() {
		pathsToAdd.clear();

		if (getHomeLocation() == null) {
			Snackbar.make(rootLayout, "Home location needs to be set", SNACKBAR_LONG_DURATION)
					.setAction("Set", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showSetHomeDialog();
						}
					})
					.show();
		} else {
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			final View customView = inflater.inflate(R.layout.dialog_set_path, null);

			final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle("Add new path end points")
					.setIcon(R.drawable.my_world_map_icon)
					.setView(customView)
					.create();

			final ImageButton search1Button = customView.findViewById(R.id.search1ImageButton);
			final EditText location1EditText = customView.findViewById(R.id.location1EditText);

			final ImageButton search2Button = customView.findViewById(R.id.search2ImageButton);
			final EditText location2EditText = customView.findViewById(R.id.location2EditText);

			final ImageButton addRowImageButton = customView.findViewById(R.id.addRowImageButton);
			final Button saveButton = customView.findViewById(R.id.saveButton);

			saveButton.setEnabled(false);
			addRowImageButton.setVisibility(View.INVISIBLE);

			search1Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					conductLocationSearch(dialog, location1EditText, search1Button, saveButton);
					// The add-row button appears as soon as a search is started, before its result
					// arrives.
					addRowImageButton.setVisibility(View.VISIBLE);
				}
			});
			location1EditText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
							case KeyEvent.KEYCODE_DPAD_CENTER:
							case KeyEvent.KEYCODE_ENTER:
							case KeyEvent.KEYCODE_SEARCH:
								// Setting handled to true consumes Enter so it is not typed into
								// the field. The case then falls through to the default break,
								// which does nothing more.
								handled = true;
								conductLocationSearch(dialog, location1EditText, search1Button, saveButton);
								addRowImageButton.setVisibility(View.VISIBLE);
							default:
								break;
						}
					}
					return handled;
				}
			});
			location1EditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					// Any edit to the first field restores its search icon and lets it be searched
					// again.
					search1Button.setEnabled(true);
					search1Button.setImageResource(R.drawable.ic_search_black_48dp);
					// Editing the first field drops its own pick and re-arms the first search; a
					// pick from the second field is kept.
					String secondName = search2Button.isEnabled() ? null : location2EditText.getText().toString();
					// A disabled second search button marks a confirmed second pick whose name
					// equals the second field's text, since the search wrote that name into the
					// field. The loop finds that row by name, and if two rows share the name the
					// last one wins. The list is then rebuilt holding only it.
					String[] secondPick = null;
					for (String[] path : pathsToAdd) {
						if (path[0].equals(secondName)) {
							secondPick = path;
						}
					}
					pathsToAdd.clear();
					if (secondPick != null) {
						pathsToAdd.add(secondPick);
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});

			// The second field gets the same button and key handling as the first but has no text
			// watcher.
			search2Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					conductLocationSearch(dialog, location2EditText, search2Button, saveButton);
					addRowImageButton.setVisibility(View.VISIBLE);
				}
			});
			location2EditText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
							case KeyEvent.KEYCODE_DPAD_CENTER:
							case KeyEvent.KEYCODE_ENTER:
							case KeyEvent.KEYCODE_SEARCH:
								handled = true;
								conductLocationSearch(dialog, location2EditText, search2Button, saveButton);
								addRowImageButton.setVisibility(View.VISIBLE);
							default:
								break;
						}
					}
					return handled;
				}
			});

			addRowImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The second row opens only when the first field has text. The add-row button
					// is then removed, so the row can open only once per dialog.
					if (location1EditText.getText().toString().trim().equals("")) {
						Toast.makeText(MainActivity.this, "Search for a location", Toast.LENGTH_LONG).show();
					} else {
						LinearLayout search2Layout = customView.findViewById(R.id.search2LinearLayout);
						if (search2Layout.getVisibility() == View.GONE) {
							search2Layout.setVisibility(View.VISIBLE);
							location2EditText.requestFocus();

							addRowImageButton.setVisibility(View.GONE);
						}
					}
				}
			});

			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Picks are copied into parallel arrays in pick order. Picking Paris and then
					// Rome stores a two-stop row with Paris first.
					if (pathsToAdd.size() > 0) {
						String[] names = new String[pathsToAdd.size()];
						String[] latitudes = new String[pathsToAdd.size()];
						String[] longitutes = new String[pathsToAdd.size()];

						for (int i = 0; i < pathsToAdd.size(); i++) {
							names[i] = pathsToAdd.get(i)[0];
							latitudes[i] = pathsToAdd.get(i)[1];
							longitutes[i] = pathsToAdd.get(i)[2];
						}

						// This overload shows the success Snackbar.
						addLocationsPath(names, latitudes, longitutes);

						dialog.hide();

						loadMyWorldMap();
					} else {
						Toast.makeText(MainActivity.this, "Make sure the searches check out in the entered text...", Toast.LENGTH_LONG).show();
					}

					// A row holds one or two stops, so with more than two picks the dialog is
					// closed and the user is asked to enter the path again.
					if(pathsToAdd.size() > 2){
						dialog.dismiss();
						Toast.makeText(MainActivity.this, "Please try path entry again", Toast.LENGTH_LONG).show();
						loadMyWorldMap();
					}
				}
			});

			// Reveals the first search row once the dialog is attached and shown.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					circleRevealAnimateView(search1Button);
					circleRevealAnimateView(location1EditText);
				}
			});
			dialog.show();
			if (getWindow() != null) {
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
	}

	/**
	 * Geocodes the text of one path field. A result is written back into that field, its search
	 * button is marked done and disabled, Save is enabled and the stop is appended to pathsToAdd.
	 * Unlike the home search, the progress dialog has no icon and the calling dialog stays open.
	 */
	private void conductLocationSearch(final AlertDialog callingDialog, final EditText queryEditText, final ImageButton searchButton, final Button saveButton) {
		final String query = queryEditText.getText().toString();

		if (query.trim().equals("")) {
			Toast.makeText(MainActivity.this, "Please enter a location and try again", Toast.LENGTH_LONG).show();
		} else {
			if (CCWDownloadHelper.isConnected(MainActivity.this)) {
				final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setTitle("Searching for location...");
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);

				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.show();
							}
						});

						final String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(query.trim());
						final String httpReturn = CCWDownloadHelper.getHttpReturn(url);
						final String[] names = CCWJSON.getGoogleMapsGeocodeNames(httpReturn);
						final String[] latitudes = CCWJSON.getGoogleMapsGeocodeLatitudes(httpReturn);
						final String[] longitudes = CCWJSON.getGoogleMapsGeocodeLongitudes(httpReturn);

						if (names == null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(MainActivity.this, "Query '" + query.trim() + "' returned no results", Toast.LENGTH_LONG).show();
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.setProgress(100);
									progressDialog.dismiss();

									if (names.length > 1) {
										ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.select_dialog_singlechoice);
										for (int i = 0; i < names.length; i++) {
											arrayAdapter.add(names[i]);
										}

										AlertDialog chooserDialog = new AlertDialog.Builder(MainActivity.this)
												.setTitle("Select location...")
												.setIcon(R.drawable.my_world_map_icon)
												.setNegativeButton("Cancel", null)
												.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {
														// Order matters here. setText on the first field
														// fires its TextWatcher, which clears that field's
														// earlier pick and re-enables its button. Disabling
														// the button and adding the row only after setText
														// keeps the new pick.
														queryEditText.setText(names[i]);
														searchButton.setImageResource(android.R.drawable.checkbox_on_background);
														searchButton.setEnabled(false);
														saveButton.setEnabled(true);

														// Each pick is stored as name, latitude, longitude,
														// which is the order the save handler reads.
														pathsToAdd.add(new String[]{names[i], latitudes[i], longitudes[i]});
													}
												})
												.create();
										chooserDialog.setOnShowListener(getButtonTextColorBlackOnShowListener());
										chooserDialog.show();
									} else { // only one location found
										// Same steps as a chosen list item, in the same order for
										// the same reason, but with a check-circle icon.
										queryEditText.setText(names[0]);
										searchButton.setImageResource(R.drawable.ic_check_circle_black_48dp);
										searchButton.setEnabled(false);
										saveButton.setEnabled(true);

										pathsToAdd.add(new String[]{names[0], latitudes[0], longitudes[0]});
									}
								}
							});
						}
					}
				}).start();
			} else { // no internet
				handler.post(new Runnable() {
					@Override
					public void run() {
						Snackbar.make(rootLayout, "Internet connection required to search and add location", SNACKBAR_DURATION).show();
						callingDialog.hide();
					}
				});
			}
		}
	}

	/**
	 * Writes the single home row with ';' as separator, after deleting any old file. An
	 * IOException is only logged, and then no success Snackbar appears.
	 */
	private void setHomeLocation(String name, String latitude, String longitude) {
		try {
			Log.i(TAG, "Storing home: " + name + " (" + latitude + ", " + longitude + ")");

			File homeLocationFile = new File(getFilesDir(), homeLocationFileName);
			homeLocationFile.delete();

			CSVWriter csvWriter = new CSVWriter(new FileWriter(homeLocationFile), ';');
			String[] homeLocation = {name, latitude, longitude};
			csvWriter.writeNext(homeLocation);
			csvWriter.close();

			Snackbar.make(rootLayout, "Home location successfully set: " + name, SNACKBAR_DURATION).show();

		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}

	private String[] getHomeLocation() {
		return getHomeLocation(this);
	}

	/**
	 * Static so callers holding only a Context can read the home. A missing file throws
	 * FileNotFoundException, which is an IOException, so it is logged and null is returned. An
	 * empty file also gives null, since readNext returns null at end of input.
	 */
	public static String[] getHomeLocation(Context context) {
		String[] homeLocation = null;

		try {
			File homeLocationFile = new File(context.getFilesDir(), homeLocationFileName);
			CSVReader homeLocationReader = new CSVReader(new FileReader(homeLocationFile), ';');
			homeLocation = homeLocationReader.readNext(); // homeLocationFile only contains one line
			homeLocationReader.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		return homeLocation;
	}

	/**
	 * Returns false when there was no file to delete.
	 */
	private boolean deleteLocationsFile() {
		File locationsFile = new File(getFilesDir(), locationsFileName);
		return locationsFile.delete();
	}

	private void addLocationsPath(String[] names, String[] latitudes, String[] longitudes) {
		addLocationsPath(names, latitudes, longitudes, true);
	}

	/**
	 * A read-modify-write of the whole file: the new row is appended after the existing rows, then
	 * every row is written out again. One name gives a row such as 1;Paris;lat;lon; two names give
	 * a seven-column row starting with 2. Other lengths add no row.
	 */
	private void addLocationsPath(String[] names, String[] latitudes, String[] longitudes, boolean showSnackbarMessage) {
		try {
			List<String[]> locations = getLocations();

			if (locations == null) {
				locations = new ArrayList<>();
			}

			if (names.length == 1) {

				Log.i(TAG, "Storing location: " + names[0] + " (" + latitudes[0] + ", " + longitudes[0] + ")");
				String[] newLocation = new String[]{"1", names[0], latitudes[0], longitudes[0]};
				locations.add(newLocation);

			} else if (names.length == 2) {

				Log.i(TAG, "Storing locations: " + names[0] + " (" + latitudes[0] + ", " + longitudes[0] + "), " +
						names[1] + " (" + latitudes[1] + ", " + longitudes[1] + "), ");
				String[] newLocation = new String[]{"2", names[0], latitudes[0], longitudes[0], names[1], latitudes[1], longitudes[1]};
				locations.add(newLocation);

			}

			// Deleting first and then writing every row leaves the file holding exactly the
			// current list.
			File locationsFile = new File(getFilesDir(), locationsFileName);
			locationsFile.delete();
			CSVWriter csvWriter = new CSVWriter(new FileWriter(locationsFile), ';');
			csvWriter.writeAll(locations);
			csvWriter.close();

			// show successfully saved message
			if( showSnackbarMessage ) {
				if (names.length == 1) {
					Snackbar.make(rootLayout, "Path with " + names[0] + " saved successfully", SNACKBAR_DURATION).show();
				} else if (names.length == 2) {
					Snackbar.make(rootLayout, "Path with " + names[0] + " and " + names[1] + " saved successfully", SNACKBAR_DURATION).show();
				}
			}

		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}

	private List<String[]> getLocations() {
		return getLocations(this);
	}

	/**
	 * Reads every row of locations.dat. An unreadable or missing file is logged and gives null,
	 * which callers treat as having no paths.
	 */
	public static List<String[]> getLocations(Context context){
		List<String[]> locations = null;

		try {
			File locationsFile = new File(context.getFilesDir(), locationsFileName);
			CSVReader locationsReader = new CSVReader(new FileReader(locationsFile), ';');
			locations = locationsReader.readAll();
			locationsReader.close();

		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		return locations;
	}

	/**
	 * Sorts the given list in place and returns that same list, comparing index 1, the first
	 * stop's name, because index 0 is the stop count. String.compareTo is case-sensitive, so
	 * "Zurich" sorts before "amsterdam".
	 */
	private List<String[]> sortLocations(List<String[]> locations){
		Collections.sort(locations, new Comparator<String[]>() {
			@Override
			public int compare(String[] location1, String[] location2) {
				return location1[1].compareTo(location2[1]);
			}
		});

		return locations;
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '&': sb.append("\\u0026"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04X", (int) c));
					} else {
						sb.append(c);
					}
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the value and prints it back, so only a numeric literal or NaN reaches the script.
	 * For example " 48.85 " gives "48.85", "1e3" gives "1000.0", and "abc" or null gives "NaN".
	 */
	private static String toJsNumber(String value) {
		if (value == null) {
			return "NaN";
		}
		try {
			return String.valueOf(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return "NaN";
		}
	}

	/**
	 * Builds the complete map page as one string and loads it into the WebView. The colours, map
	 * detail, labels, planes and arrows come from resources and preferences; the stops come from
	 * the two data files. It is called after every data change and shortly after each resume.
	 */
	public void loadMyWorldMap() {
		String oceanColor = "#4F69A4";
		String landColor = "#445C49";
		String lineColor = "#A4C739";
		String targetColor = "#A4C739";
		String planeColor = targetColor;
		String pauseDuration = "2.0";
		String animationDuration = "2.0";

		try {
			// Resources.getString on a colour resource returns its "#aarrggbb" text, so
			// "#ff4f69a4" becomes "#4F69A4" below. If any step throws, the catch leaves the
			// hard-coded defaults in place.
			String newOceanColor = getResources().getString(R.color.oceanColor);
			String newLandColor = getResources().getString(R.color.landColor);
			String newLineColor = getResources().getString(R.color.lineColor);
			String newTargetColor = getResources().getString(R.color.targetColor);

			// drop the "#AA" alpha prefix and upper case the remaining RGB value
			oceanColor = "#" + newOceanColor.substring(3).toUpperCase();
			landColor = "#" + newLandColor.substring(3).toUpperCase();
			lineColor = "#" + newLineColor.substring(3).toUpperCase();
			targetColor = "#" + newTargetColor.substring(3).toUpperCase();

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		// determine whether or not to use planes and locations
		boolean enablePlanes = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enablePlanesPref", false);
		boolean enableLocationLabels = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enableLocationLabels", false);
		// "1" selects the low-detail map and "2" the high-detail one; any other value falls back
		// to worldLow.
		String mapFilePref = PreferenceManager.getDefaultSharedPreferences(this).getString("mapResListPref", "1");
		String mapFile = "worldLow";
		if (mapFilePref.equals("1")) {
			mapFile = "worldLow";
		} else if (mapFilePref.equals("2")) {
			mapFile = "worldHigh";
		}
		String arrowType;
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showArrowsPref", true)) {
			arrowType = "middle";
		} else {
			arrowType = "none";
		}


		// default map center and zoom, replaced by the home location if it is set
		String latitude = "49.1712";
		String longitude = "-20.1341";
		String zoomLevel = "1.0";

		// initialize links for plotting
		String links = "\"lines\": [ ";

		// initialize images for plotting
		String images = "\"images\": [ { }, ";

		// a single image entry being built
		String img;

		// set the center latitude to the home location if it exists
		String[] homeValues = getHomeLocation();

		// The home fields are escaped and normalised in place before they go into the script; the
		// map then centres on home at zoom level 2.
		if (homeValues != null) {
			homeValues[0] = escapeJsString(homeValues[0]);
			homeValues[1] = toJsNumber(homeValues[1]);
			homeValues[2] = toJsNumber(homeValues[2]);
			latitude = homeValues[1];
			longitude = homeValues[2];
			zoomLevel = "2";
		}

		if( homeValues == null ){
			Snackbar.make(rootLayout, "Home location needs to be set", SNACKBAR_LONG_DURATION)
					.setAction("Set", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showSetHomeDialog();
						}
					})
					.show();
		} else {
			// The id is the trimmed name with commas removed, for example "Paris, France" becomes
			// "Paris France".
			images = "\"images\": [ {\n\t\t\t\"id\": \"" + homeValues[0].trim().replace(",", "") + "\",\n" +
					"\t\t\t\"svgPath\": targetSVG,\n" +
					"\t\t\t\"title\": \"" + homeValues[0] + "\",\n";

			if (enableLocationLabels) {
				images += "\t\t\t\"label\": \"" + homeValues[0] + "\",\n";
			}

			images += "\t\t\t\"latitude\": " + homeValues[1] + ",\n" +
					"\t\t\t\"longitude\": " + homeValues[2] + ",\n" +
					"\t\t\t\"scale\": 1\n\t\t\t }, ";

			List<String[]> locations = getLocations();

			if (locations != null) {
				for (int i = 0; i < locations.size(); i++) {
					String[] currentRow = locations.get(i);

					// The line id "line" plus the row index ties each plane image, through its
					// lineId, to the line it flies along.
					int numLocations = Integer.parseInt(currentRow[0]);
					String[] locationsRow = new String[numLocations];
					String[] latitudesRow = new String[numLocations];
					String[] longitudesRow = new String[numLocations];

					for (int j = 0; j < numLocations; j++) {
						locationsRow[j] = escapeJsString(currentRow[j * 3 + 1]);
						latitudesRow[j] = toJsNumber(currentRow[j * 3 + 2]);
						longitudesRow[j] = toJsNumber(currentRow[j * 3 + 3]);
					}

					// A one-stop row draws a two-point line from home to the stop; a two-stop row
					// draws a three-point line through both stops.
					if (currentRow[0].equals("1")) { // path from home to one location
						links += "{\n\"id\": \"line" + i + "\",\n" +
								"\"arc\": -0.7," + "\"latitudes\":[ " + homeValues[1] + ", " + latitudesRow[0] + " ],\n" +
								"\"longitudes\":[ " + homeValues[2] + ", " + longitudesRow[0] + " ] }, ";
						// The plane loops along its line from position 0 and flips direction at
						// the ends.
						if (enablePlanes) {
							images += "{\n" +
									"  \"svgPath\": planeSVG,\n" +
									"  \"positionOnLine\": 0,\n" +
									"  \"color\": \"" + planeColor + "\",\n" +
									"  \"alpha\": 1.0,\n" +
									"  \"animateAlongLine\": true,\n" +
									"  \"lineId\": \"line" + i + "\",\n" +
									"  \"flipDirection\": true,\n" +
									"  \"loop\": true,\n" +
									"  \"scale\": 0.03,\n" +
									"  \"positionScale\": 1.3\n" +
									"}, \n";
						}

						img = " {\n" +
								"  \"svgPath\": targetSVG,\n" +
								"  \"title\": \"" + locationsRow[0] + "\",\n";

						if (enableLocationLabels) {
							img += "  \"label\": \"" + locationsRow[0] + "\",\n";
						}

						img += "  \"latitude\": " + latitudesRow[0] + ",\n" +
								"  \"longitude\": " + longitudesRow[0] + ",\n" +
								"  \"scale\": 0.5,\n" +
								"}, \n";

						images += img;
					} else if (currentRow[0].equals("2")) { // path from home through two locations
						links += "{\n\"id\": \"line" + i + "\",\n" +
								"\"arc\": -0.7," + "\"latitudes\":[ " + homeValues[1] + ", " + latitudesRow[0] + ", " + latitudesRow[1] + " ],\n" +
								"\"longitudes\":[ " + homeValues[2] + ", " + longitudesRow[0] + ", " + longitudesRow[1] + " ] }, ";

						img = "{\n" +
								"\"svgPath\": targetSVG,\n" +
								"\"title\": \"" + locationsRow[0] + "\",\n";

						if (enableLocationLabels) {
							img += "\"label\": \"" + locationsRow[0] + "\",\n";
						}

						img += "\"latitude\": " + latitudesRow[0] + ",\n" +
								"\"longitude\": " + longitudesRow[0] + ",\n" +
								"\"scale\": 0.5\n }, ";
						images += img;

						if (enablePlanes) {
							img = "{\n" +
									"  \"svgPath\": planeSVG,\n" +
									"  \"positionOnLine\": 0,\n" +
									"  \"color\": \"" + planeColor + "\",\n" +
									"  \"alpha\": 1.0,\n" +
									"  \"animateAlongLine\": true,\n" +
									"  \"lineId\": \"line" + i + "\",\n" +
									"  \"flipDirection\": true,\n" +
									"  \"loop\": true,\n" +
									"  \"scale\": 0.03,\n" +
									"  \"positionScale\": 1.3\n" +
									"}, \n";
							images += img;
						}

						img = "{\n" +
								"\"svgPath\": targetSVG,\n" +
								"\"title\": \"" + locationsRow[1] + "\",\n";
						if (enableLocationLabels) {
							img += "\"label\": \"" + locationsRow[1] + "\",\n";
						}
						img += "\"latitude\": " + latitudesRow[1] + ",\n" +
								"\"longitude\": " + longitudesRow[1] + ",\n" +
								"\"scale\": 0.5\n}, \n";
						images += img;
					}
				}
			} else { // no locations were found
				// Delayed two seconds, like the edit dialog's empty case, before suggesting a
				// first path.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Snackbar.make(rootLayout, "Add a new path", SNACKBAR_LONG_DURATION)
								.setAction("Add", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										showAddPathDialog();
									}
								}).show();
					}
				}, 2000);
			}
		} // end home != null

        // The entries end with trailing commas, which are allowed inside the JavaScript object
        // literal that makeChart receives.
        links += " ],";
		images += " ] },";

		String pageToLoad = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n" +
                "<html>\n" +
                "    <head>\n" +
                "        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "        <title>WorldMap</title>\n" +
                "        <link rel=\"stylesheet\" href=\"style.css\" type=\"text/css\">\n" +
				"\n" +
				"<style type=\"text/css\">\n" +
				"    html, body {\n" +
				"      height: 100%;\n" +
				"      margin: 0px;\n" +
				"    }\n" +
				"      .container {\n" +
				"      height: 100%;\n" +
				"    }\n" +
				"</style>\n" +
				"\n" +
				"<script src=\"./ammap/ammap.js\" type=\"text/javascript\"></script>\n" +
                "        <!-- map file should be included after ammap.js -->\n" +
                "<script src=\"./ammap/maps/js/" + mapFile + ".js\" type=\"text/javascript\"></script>\n" +
                "\n" +
				"<script>\n" +
				"// svg path for target icon\n" +
				"var targetSVG = \"M9,0C4.029,0,0,4.029,0,9s4.029,9,9,9s9-4.029,9-9S13.971,0,9,0z M9,15.93 c-3.83,0-6.93-3.1-6.93-6.93S5.17,2.07,9,2.07s6.93,3.1,6.93,6.93S12.83,15.93,9,15.93 M12.5,9c0,1.933-1.567,3.5-3.5,3.5S5.5,10.933,5.5,9S7.067,5.5,9,5.5 S12.5,7.067,12.5,9z\";\n" +
                "// svg path for plane icon\n" +
				"var planeSVG = \"m2,106h28l24,30h72l-44,-133h35l80,132h98c21,0 21,34 0,34l-98,0 -80,134h-35l43,-133h-71l-24,30h-28l15,-47\";\n" +
				"\n" +
				"var map = AmCharts.makeChart( \"chartdiv\", {\n" +
				"  \"type\": \"map\",\n" +
				"  \"theme\": \"none\",\n" +
				"  \"backgroundColor\": \"" + oceanColor + "\",\n" +
				"  \"backgroundAlpha\": 1,\n" +
				"  \"tapToActivate\": false,\n" +
				"  \"zoomDuration\": 0.5,\n" +
				"  \"dataProvider\": {\n" +
				"      \"map\": \"" + mapFile + "\",\n" +
				"          \"zoomLevel\": " + zoomLevel + ",\n" +
				"          \"zoomLongitude\": " + longitude + ",\n" +
				"          \"zoomLatitude\": " + latitude + ",\n" +
				"\n    " +
                links + "\n" +
                "\n    " +
                images + "\n" +
                "\n" +
				"      \"areasSettings\": {\n" +
				"          \"unlistedAreasColor\": \"" + landColor + "\",\n" + // unlisted color
				"          \"unlistedAreasAlpha\": 0.9\n" +   // unlisted alpha
				"      },\n" +
                "\n" +
				"      \"imagesSettings\": {\n" +
				"          \"color\": \"" + targetColor + "\",\n" + // target color
				"          \"rollOverColor\": \"#A4C639\",\n" + // rollover color
				"          \"selectedColor\": \"#000000\",\n" +
				"          \"outlineColor\": \"#000000\",\n" +
				"          \"outlineAlpha\": 1.0,\n" +
				"          \"pauseDuration\": " + pauseDuration + ",\n" + // in seconds
				"          \"animationDuration\": " + animationDuration + ",\n" + // in seconds
				"          \"adjustAnimationSpeed\": false" +
				"        },\n" +
                "\n" +
				"      \"linesSettings\": {\n" +
				"          \"arc\": -0.7, // this makes lines curved. Use value from -1 to 1\n" +
				"          \"arrow\": \"" + arrowType + "\",\n" + // middle or none
				"          \"color\": \"" + lineColor + "\",\n" + // line color
				"          \"alpha\": 0.8,\n" +
				"          \"arrowAlpha\": 1,\n" +
				"          \"arrowSize\": 4,\n" +
				"          \"thickness\": 3\n" +
				"      },\n" +
				"      \"zoomControl\": {\n" +
				"          \"gridHeight\": 100,\n" +
				"          \"draggerAlpha\": 1,\n" +
				"          \"gridAlpha\": 0.2\n" +
				"      },\n" +
                "\n" +
				"      \"backgroundZoomsToTop\": true,\n" +
				"      \"linesAboveImages\": true,\n" +
				"  \n" +
				"      \"export\": {\n" +
				"          \"enabled\": true\n" +
				"      }\n" +
				"  } );\n" +
                "</script>\n" +
                "\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "    <div id=\"chartdiv\" class=\"container\"></div>\n" +
                "</body>\n" +
                "\n" +
				"</html>";

        WebView myWebView = findViewById(R.id.mainWebView);
		// The chart is drawn entirely by script, so JavaScript must be enabled before the page
		// loads.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadDataWithBaseURL("file:///android_asset/", pageToLoad, "text/html", "UTF-8", null);
		// The loading spinner shows while a page loads. When loading ends it is hidden and the
		// WebView is revealed with the circular animation. The same callbacks also fire for the
		// blank page loaded in onPause.
		myWebView.setWebViewClient(new WebViewClient() {
			ProgressBar loadingProgressBar = findViewById(R.id.loadingProgressBar);
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingProgressBar.setVisibility(View.GONE);
				circleRevealAnimateView(view);
				super.onPageFinished(view, url);
			}
		});
	}
}
