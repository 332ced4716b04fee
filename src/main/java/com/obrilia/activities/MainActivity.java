/*
 * Hosts the video grid and a navigation drawer. onCreate finds the views, builds the drawer items
 * from sign-in and sync state and fills the signed-in header. It then starts background work: a
 * video import, an update check and, when signed in with sync on, the sync service, a user refresh
 * and a space check. Taps in the drawer, the action bar and the grid open other activities, and a
 * recording comes back through onActivityResult to go on to the save-details screen. A sync
 * broadcast receiver is registered in onCreate and removed in onDestroy.
 */
package com.obrilia.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;
import com.parse.ParseUser;
import com.obrilia.R;
import com.obrilia.adapters.DrawerMenuAdapter;
import com.obrilia.application.CoachApplication;
import com.obrilia.application.SignInHelper;
import com.obrilia.backend.AccountDisabledListener;
import com.obrilia.backend.SpaceUsageChecker;
import com.obrilia.backend.UpdateChecker;
import com.obrilia.backend.UpdateListener;
import com.obrilia.backend.UserRefresher;
import com.obrilia.fragments.VideoGridFragment;
import com.obrilia.fragments.VideoSelectionListener;
import com.obrilia.model.DrawerItem;
import com.obrilia.model.DrawerSection;
import com.obrilia.record.VideoRecordActivity;
import com.obrilia.services.VideoSyncService;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivity extends GoogleBaseActivity implements ListView.OnItemClickListener,
			AccountDisabledListener, UpdateListener, VideoSelectionListener {
	
	private static final String logTag = MainActivity.class.getSimpleName();
	
	/**
	 * Package-visible and set in initViews; the options menu reads its display mode, and the
	 * list-type action refreshes it.
	 */
	VideoGridFragment videoFragment;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView drawerList;
	
	private View signedInView;
	private DrawerMenuAdapter drawerAdapter;
	
	private TextView emailView;
	private TextView nameView;
	private ImageView thumbView;
	private ProfilePictureView facebookThumbView;
	
	/**
	 * Created only when signed in with sync enabled; otherwise it stays null.
	 */
	private UserRefresher userRefresher;
	private UpdateChecker updateChecker;
	/**
	 * While true, onCreateOptionsMenu hides the search, record and list-type actions.
	 */
	boolean searchMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		
		
		// initViews must run before setupDrawer and updateSignedInView, because both use the view
		// fields it assigns.
		initViews();
		bindListeners();
		setupDrawer();
		updateSignedInView();
		setupActionBar();
		
		new ImportVideosTask(this, this).execute(new Void[0]);
		
		// check for updates
		updateChecker = new UpdateChecker(this);
		// This activity implements UpdateListener; onUpdateAvailable below shows the update
		// prompt.
		updateChecker.checkForUpdate(this);
		
		// The same signed-in and sync-enabled test also decides the drawer's sign-out item and
		// whether the profile header is shown.
		if (SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) {
			
			// start syncing videos
			startService(new Intent(MainActivity.this, VideoSyncService.class));
			
			// refresh the user's details
			userRefresher = new UserRefresher(this);
			userRefresher.refresh();
			
			// check space available
			new SpaceUsageChecker().checkSpaceUsed(this);
		}
		
		// listen for messages from the sync service
        IntentFilter intentFilter = new IntentFilter("com.obrilia.services.Service.Syncing");
        // Paired with the unregister in onDestroy. The receiver field is already set by its
        // initializer when this runs.
        this.registerReceiver(syncReceiver, intentFilter);
		
		// track
		FlurryAgent.logEvent(logTag);
	}
	
	@Override
	protected void onDestroy() {
		// Removing the receiver registered in onCreate keeps it from outliving the activity.
		unregisterReceiver(syncReceiver);
		super.onDestroy();
	}
	
	/**
	 * Field initializers run during construction, so this is non-null by the time onCreate
	 * registers it, even though it is declared further down.
	 */
	private BroadcastReceiver syncReceiver = new MainProcessingReceiver(this);
	
	private void setupDrawer() {
		updateSignedInView();
		
		// The order of the adds is the drawer order. Sign-out and sign-in exclude each other, and
		// neither is added when sync is disabled.
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		items.add(new DrawerItem(DrawerSection.SECTION_SETTINGS, getString(R.string.drawer_menu_item_settings)));
		items.add(new DrawerItem(DrawerSection.SECTION_FEEDBACK, getString(R.string.drawer_menu_item_feedback)));
		if (SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) {
			items.add(new DrawerItem(DrawerSection.SECTION_SIGNOUT, getString(R.string.drawer_menu_item_signout)));
		} else if (CoachApplication.isSyncEnabled()) {
			items.add(new DrawerItem(DrawerSection.SECTION_SIGNIN, getString(R.string.drawer_menu_item_signin)));
		}
		items.add(new DrawerItem(DrawerSection.SECTION_FAQ, getString(R.string.drawer_menu_item_faq)));
		items.add(new DrawerItem(DrawerSection.SECTION_ABOUT, getString(R.string.drawer_menu_item_about)));
		
		// The debug entry, when present, comes last, after About.
		if (CoachApplication.isDebug()) {
			items.add(new DrawerItem(DrawerSection.SECTION_DEBUG, getString(R.string.drawer_menu_item_debug)));
		}
		
		drawerAdapter = new DrawerMenuAdapter(this, items);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(this);
		// The toggle is created only here, so onPostCreate, onConfigurationChanged and
		// onOptionsItemSelected depend on setupDrawer having run in onCreate.
		drawerToggle = new MainDrawerToggle(this, this, drawerLayout,
				R.drawable.ic_navigation_drawer, // nav drawer icon to replace 'up' caret
				R.string.drawer_open,  // "open drawer" description
				R.string.drawer_close  // "close drawer" description
			);

		// As the drawer listener, the toggle updates the action bar indicator as the drawer opens
		// and closes.
		drawerLayout.setDrawerListener(drawerToggle);
	}
	
	/**
	 * Shows the profile header only when signed in with sync on, filling name, email and thumbnail
	 * from the current Parse user; otherwise the whole header is hidden.
	 */
	private void updateSignedInView() {
		if (SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) {
			signedInView.setVisibility(View.VISIBLE);

			ParseUser user = ParseUser.getCurrentUser();
			int signInMethod = SignInHelper.getSignedInType(this);
			// Example: a null firstName with lastName Smith becomes "" then " Smith", trimmed to
			// "Smith"; firstName Ann with no lastName stays "Ann", because the trim only runs when
			// a last name exists.
			String fullName = user.getString("firstName") != null ? user.getString("firstName") : "";
			if (user.getString("lastName") != null) {
				fullName = fullName.concat(" ")
						.concat(user.getString("lastName")).trim();
			}
			String email = user.getString("email") != null ? user.getString("email") : "";

			// An empty name or email hides its row instead of showing a blank line.
			if (!fullName.isEmpty()) {
				nameView.setText(fullName);
				nameView.setVisibility(View.VISIBLE);
			} else {
				nameView.setVisibility(View.GONE);
			}

			if (!email.isEmpty()) {
				emailView.setText(email);
				emailView.setVisibility(View.VISIBLE);
			} else {
				emailView.setVisibility(View.GONE);
			}

			// 2 = Facebook sign-in, 1 = sign-in with a profile image URL
			if (signInMethod == 2) {
				thumbView.setVisibility(View.GONE);
				
				// The null check comes first, so equals is never called on a missing ID.
				if (user.getString("facebookId") != null
						&& !user.getString("facebookId").equals("")) {
					String facebookId = user.get("facebookId").toString();
					facebookThumbView.setProfileId(facebookId);
					facebookThumbView.setVisibility(View.VISIBLE);
				} else {
					// no Facebook ID, so show the placeholder
					facebookThumbView.setProfileId(null);
					facebookThumbView.setVisibility(View.VISIBLE);
				}

			} else if (signInMethod == 1) {
				String imageUrl = user.getString("profileImageUrl");

				if (imageUrl != null && !imageUrl.isEmpty()) {
					// Picasso loads asynchronously and shows the drawer_profile placeholder in
					// thumbView until the image arrives.
					Picasso.with(this)
						.load(imageUrl)
						.placeholder(R.drawable.drawer_profile)
						.into(thumbView);
					thumbView.setVisibility(View.VISIBLE);
				} else {
					thumbView.setVisibility(View.GONE);
				}
				
				facebookThumbView.setVisibility(View.GONE);
			}
		} else {
			signedInView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews() {
		// The fragment is declared in the layout, so it can be found once setContentView has run.
		videoFragment = (VideoGridFragment) getSupportFragmentManager()
				.findFragmentById(R.id.video_list_fragment);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.videolist_drawer_layout);
		drawerList = (ListView) findViewById(R.id.videolist_drawer_list);
		signedInView = findViewById(R.id.videolist_drawer_signedin);
		nameView = (TextView) findViewById(R.id.videolist_drawer_signedin_name);
		emailView = (TextView) findViewById(R.id.videolist_drawer_signedin_email);
		facebookThumbView = (ProfilePictureView) findViewById(R.id.videolist_drawer_signedin_thumb_facebook);
		thumbView = (ImageView) findViewById(R.id.videolist_drawer_signedin_thumb);
	}

	/**
	 * Nothing is bound here: drawer clicks are wired in setupDrawer and the search listeners in
	 * onCreateOptionsMenu.
	 */
	@Override
	protected void bindListeners() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the one passed to VideoRecordActivity.launch. Other results,
		// including cancelled recordings, are ignored.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// returning from recording, go to the save details screen
			Intent intent = new Intent(this, VideoSaveDetailsActivity.class);
			// Filename, duration (0 when absent) and bookmarks are copied across; the bookmarks
			// value is read from ExtraVideoBookmarks and forwarded under ExtraVideoBookmark.
			intent.putExtra("ExtraVideoFilename",
					data.getStringExtra("ExtraVideoFilename"));
			intent.putExtra("ExtraVideoDuration",
					data.getLongExtra("ExtraVideoDuration", 0));
			intent.putExtra("ExtraVideoBookmark",
					data.getStringExtra("ExtraVideoBookmarks"));
			
			// The save details screen is started with request code 1, which this method does not
			// act on: the saved video reaches the grid through the list update broadcast.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void setupActionBar() {
		// choose title
		CharSequence title = "";
		
		// configure
		getActionBar().setTitle(title);
		// Up display plus an enabled home button make the app icon a menu item that the drawer
		// toggle can receive.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// forces the overflow menu even on devices with a hardware menu key
		try {
		    // sHasPermanentMenuKey is a private field of ViewConfiguration, so it is reached by
		    // reflection and made accessible. If a platform lacks it, the lookup throws, the catch
		    // prints the trace, and the menu-key behaviour is left unchanged.
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// syncState runs after super.onPostCreate so the indicator matches the drawer state
		// restored during creation.
		super.onPostCreate(savedInstanceState);
		// Allows the drawer indicator to flip on orientation change
		drawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Forwarding lets the toggle adjust itself to the new configuration.
	    drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_video_list, menu);
		
		// The search item stays in the menu when hidden, so the SearchView setup below still finds
		// it.
		if (searchMode) {
			menu.findItem(R.id.menu_item_list_search).setVisible(false);
			menu.findItem(R.id.menu_item_list_record).setVisible(false);
			menu.findItem(R.id.menu_item_list_type).setVisible(false);
		} else {
			getActionBar().setDisplayShowHomeEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			menu.findItem(R.id.menu_item_list_search).setVisible(true);
			menu.findItem(R.id.menu_item_list_record).setVisible(true);
			menu.findItem(R.id.menu_item_list_type).setVisible(true);
			
			// Display mode 2 gets the grid icon; any other mode gets the details icon.
			if (videoFragment.getDisplayMode() == 2) {
				menu.findItem(R.id.menu_item_list_type).setIcon(R.drawable.actionbar_button_list_grid);
			} else {
				menu.findItem(R.id.menu_item_list_type).setIcon(R.drawable.actionbar_button_list_details);
			}
		}
		

		// Associate searchable configuration with the SearchView
		SearchManager searchManager =
				(SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView =
				(SearchView) menu.findItem(R.id.menu_item_list_search).getActionView();
		
		// Uses the searchable metadata declared for this activity's own component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		
		// Close and query-text events go to listener objects that are given this activity.
		searchView.setOnCloseListener(new SearchCloseListener(this));
		
		searchView.setOnQueryTextListener(new SearchQueryListener(this));

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first look, so a tap on the home icon opens or closes the
		// drawer instead of reaching the switch.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch(item.getItemId()) {
			case R.id.menu_item_list_record:
				// Request code 2 is the one onActivityResult checks before going on to the
				// save-details screen.
				VideoRecordActivity.launch(this, 2);
				return true;
				
			case R.id.menu_item_list_type:
				// invalidateOptionsMenu makes onCreateOptionsMenu run again, so the list-type icon
				// is picked from the fragment's current display mode.
				videoFragment.refreshAdapter();
				invalidateOptionsMenu();
				return true;
		}

		// Unhandled items return false so the framework can process them.
		return false;
	}


	@Override
	public void onVideoSelected(long videoId) {
		Intent intent = new Intent(this, VideoDetailsActivity.class);
		// The video ID is passed under ExtraId.
		intent.putExtra("ExtraId", videoId);
		startActivity(intent);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map directly onto the list built in setupDrawer, and each item's section
		// decides the target.
		DrawerItem item = drawerAdapter.itemAt(position);
		Intent intent;
		
		switch (item.section) {
		case SECTION_ABOUT:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case SECTION_FAQ:
			intent = new Intent(this, FaqActivity.class);
			startActivity(intent);
			break;
		case SECTION_SETTINGS:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case SECTION_SIGNIN:
			// finish does not return early: the intent is still built and started, and this
			// activity is removed from the back stack, so Back from sign-in does not come back
			// here.
			this.finish();
			intent = new Intent(this, SigninActivity.class);
			intent.putExtra("ExtraCheckSkip", false);
			startActivity(intent);
			break;
			
		case SECTION_SIGNOUT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.signout_sure);
			// Not cancelable, so the dialog closes only through Yes or No; Yes runs
			// SignOutClickListener.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.message_button_yes, new SignOutClickListener(this));
			builder.setNegativeButton(R.string.message_button_no, new NoOpDialogListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
			
		case SECTION_FEEDBACK:
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
			
		case SECTION_DEBUG:
			intent = new Intent(this, DebugActivity.class);
			startActivity(intent);
			break;
			
		}
	}
	
	@Override
	public void onAccountDisabled() {
		// A callback that arrives while the activity is finishing is dropped, so no toast,
		// sign-out or sign-in launch starts from a closing screen.
		if (!isFinishing()) {
			Toast.makeText(this, R.string.user_account_disabled, Toast.LENGTH_LONG).show();
			// googleApiClient is the field inherited from GoogleBaseActivity.
			SignInHelper.signOut(this, googleApiClient);

			this.finish();
			Intent intent = new Intent(this, SigninActivity.class);
			intent.putExtra("ExtraCheckSkip", false);
			startActivity(intent);
		}
	}
	
	@Override
	public void onUpdateAvailable() {
		// Showing a dialog from a finishing activity can fail because its window is going away,
		// hence the guard.
		if (!isFinishing()) {
			try {
				// Looking up its own package gives the same name as getPackageName; this lookup is
				// what may throw NameNotFoundException.
				String thisPackage = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).packageName;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.update_title);
				builder.setMessage(R.string.update_notification);
				builder.setPositiveButton(R.string.update_button_update, new UpdateConfirmListener(this, thisPackage));

				builder.setNegativeButton(R.string.update_button_cancel, new IgnoreDialogListener(this));

				AlertDialog dialog = builder.create();
				dialog.show();
				
			} catch (PackageManager.NameNotFoundException e) {
				// If the lookup fails, no prompt is shown and the error is only logged.
				Log.e(logTag, e.toString());
			}
		}
	}
	
}
