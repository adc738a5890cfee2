/*
 * Hosts the Quizlet screens: searching for sets, picking sets from a result list and importing
 * them, or exporting one local flashcard set when the intent carries the export extra. Fragments
 * report back through the callback interfaces this activity implements, and it swaps fragments in
 * the quizlet_content container in response. Selected set ids build up in selectedSets until the
 * import menu item starts ImportQuizletTask. That task downloads each set, adds it to the subject
 * from the intent, then finishes the activity. The static showingSetList flag is set when a result
 * list is shown and cleared on back or after import, and it decides whether the import item is
 * visible.
 */
package com.pelrarel.kangaroo.quizlet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.kangaroo.oauth.OauthLoginFragment;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class QuizletActivity extends AppCompatActivity implements OnSharedPreferenceChangeListener, 
				OauthLoginFragment.OauthCallbacks, QuizletExportFragment.QuizletExportResult, QuizletFragment.QuizletQueryResult,
				QuizletListFragment.QuizletSetSelectedCallback {

	/**
	 * Static, so every instance shares it and it outlives a recreated activity. onCreate skips
	 * placing the search fragment while it is true, and onCreateOptionsMenu shows the import item
	 * only while it is true.
	 */
	private static boolean showingSetList;
	/**
	 * Each set URL is built from this prefix followed by the numeric set id; see buildSetUrl.
	 */
	private static final String BASE_SET_CALL = "https://api.quizlet.com/2.0/sets/";
	
	/**
	 * Parsed from intent extras in onCreate, and any that is absent stays null and is passed to
	 * asFlashcardSet as null. subjectId also selects the subject that imported sets are added to.
	 */
	private TypedId examId = null;
	private TypedId subjectId = null;
	private TypedId noteId = null;
	/**
	 * Set in onCreate from the export extra. They decide which fragment onCreate and oauthFinished
	 * show, and they supply that fragment's arguments.
	 */
	private String exportSetId = null;
	private boolean exportMode = false;
	
	/**
	 * Loaded from preferences in onCreate and kept current by onSharedPreferenceChanged; it is
	 * empty when no token is stored.
	 */
	private String accessToken;
	/**
	 * Quizlet set ids chosen in the list fragment, kept in selection order without duplicates;
	 * ImportQuizletTask downloads them in this order.
	 */
	private ArrayList<Integer> selectedSets;
	
	static {
    	showingSetList = false;
    }
	
	/**
	 * Shared by all instances. Every request from requestFactory is given a JSON parser from
	 * JSON_FACTORY, so parseAs can map a response body onto a class.
	 */
	final static HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    final static JsonFactory JSON_FACTORY = new GsonFactory();
    private HttpRequestFactory requestFactory;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE);
    	// Registering here lets a token change made while this activity lives reach accessToken.
    	prefs.registerOnSharedPreferenceChangeListener(this);
    	
    	this.requestFactory = HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
    	  @Override
    	  public void initialize(HttpRequest request) {
    	    request.setParser(new JsonObjectParser(JSON_FACTORY));
    	  }
    	});
    	
    	// The theme is applied before super.onCreate and setContentView so views inflate with it.
    	// The light variant is used only when that preference is true, and it defaults to false.
    	if (prefs.getBoolean(getString(R.string.light_theme_key), false)) {
    		this.getApplication().setTheme(R.style.FFMainTheme_Light);
    		this.setTheme(R.style.FFMainTheme_Light);
    	} else {
    		this.getApplication().setTheme(R.style.FFMainTheme);
    		this.setTheme(R.style.FFMainTheme);
    	}
        
    	super.onCreate(savedInstanceState);
    	
    	if (getIntent().hasExtra(getString(R.string.study_note_id))) {
    		noteId = IdGenerator.parse( getIntent().getStringExtra(getString(R.string.study_note_id)) );
    	}
    	
    	if (getIntent().hasExtra(getString(R.string.study_subject_id))) {
    		subjectId = IdGenerator.parse( getIntent().getStringExtra(getString(R.string.study_subject_id)) );
    	}
    	
    	if (this.getIntent().hasExtra(this.getString(R.string.study_exam_id))) {
    		examId = IdGenerator.parse( getIntent().getStringExtra(getString(R.string.study_exam_id)) );
    	}
    	
    	// Export mode is switched on by the presence of this extra, not by its value; the value is
    	// the id of the local set to export.
    	if (this.getIntent().hasExtra(getString(R.string.quizlet_export_arg))) {
    		this.exportMode = true;
    		exportSetId = this.getIntent().getStringExtra(getString(R.string.quizlet_export_arg));
    	}
    	
        this.setContentView(R.layout.quizlet_main_layout);
        
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.quizlet_toolbar);
        this.setSupportActionBar(toolbar);
        
        accessToken = prefs.getString(this.getString(R.string.quizlet_token_key), "");
        this.selectedSets = new ArrayList<Integer>();
        
        // Export mode goes straight to the export fragment. Otherwise the search fragment is
        // shown, unless a set list is flagged as showing, in which case the container is left as
        // it is.
        if (this.exportMode) {
        	//Check to see if there is already a quizlet export fragment added if so there is nothing
        	//to do
        	QuizletExportFragment currentFragment = (QuizletExportFragment) this.getSupportFragmentManager().findFragmentByTag(this.getString(R.string.quizlet_export_tag));
        	if (currentFragment == null) {
        		// The new fragment receives the set id in its arguments and goes on the back stack
        		// as "export".
        		currentFragment = new QuizletExportFragment();
        		Bundle args = new Bundle();
        		args.putString(this.getString(R.string.quizlet_export_arg), this.exportSetId);
        		currentFragment.setArguments(args);
        		this.getSupportFragmentManager().beginTransaction()
        			.add(R.id.quizlet_content, currentFragment, this.getString(R.string.quizlet_export_tag))
        			.addToBackStack("export")
        			.commit();
        	}
        } else if (!QuizletActivity.showingSetList) {
        	QuizletFragment quizletFragment = new QuizletFragment();
        	// This replace is not added to the back stack.
        	this.getSupportFragmentManager().beginTransaction().replace(R.id.quizlet_content, quizletFragment).commit();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// super pops the back stack first, so a result list on top is removed before the flag is
    	// cleared and the menu rebuilt.
    	super.onBackPressed();
    	
    	if (QuizletActivity.showingSetList) {
    		QuizletActivity.showingSetList = false;
    		// hides the import item again
    		this.invalidateOptionsMenu();
    	}
    }
    
    /**
     * Builds the GET address for one set from the value QuizletAddress.of returns for
     * BASE_SET_CALL, then the set id, then the token as the access_token query value. With id 415
     * and a null or empty token, the address ends in "415?access_token=" with no value.
     */
    private String buildSetUrl(int setId) {
    	StringBuilder buff = new StringBuilder();
    	buff.append(QuizletAddress.of(BASE_SET_CALL)).append(setId).append("?access_token=");
    	if (this.accessToken != null && !this.accessToken.isEmpty()) {
    		buff.append(this.accessToken);
    	}
    	return buff.toString();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.quizlet_import_menu, menu);
		
		// The import item stays hidden until queryResult sets showingSetList and calls
		// invalidateOptionsMenu, which reruns this method.
		MenuItem importSets = menu.findItem(R.id.import_quizlet_set);
		if (importSets != null) {
			importSets.setVisible(QuizletActivity.showingSetList);
		}
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.import_quizlet_set:
				// The task reads no parameters; it imports every id in selectedSets.
				new ImportQuizletTask().execute("");
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	@Override
	public void selectSet(int setId) {
		// contains autoboxes the int, so selecting the same set twice still leaves a single entry.
		if (!this.selectedSets.contains(setId)) {
			this.selectedSets.add(setId);
		}
	}
	
	@Override
	public void deselectSet(int setId) {
		// Integer.valueOf selects the remove(Object) overload. remove(int) would treat the id as a
		// position, so deselecting 3 from [12, 3] would target the fourth element instead of the
		// value 3.
		this.selectedSets.remove(Integer.valueOf(setId));
	}
	
	/**
	 * Runs the import off the main thread with a progress dialog and finishes the activity when it
	 * is done.
	 */
	private class ImportQuizletTask extends AsyncTask<String, String, Integer> {
		
		private int addedSets = 0;
		/**
		 * Holds only the latest failure, because a later bad status or exception overwrites an
		 * earlier message.
		 */
		private String errorMessage = null;
		private final ProgressDialog importSetsDialog;
		
		public ImportQuizletTask() {
			this.importSetsDialog = new ProgressDialog(QuizletActivity.this);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			try {
				// The parent subject is looked up once, and every set in the loop is added to it.
				Subject parent = SubjectManager.getInstance().getSubject(QuizletActivity.this.subjectId);
				for (int selectedId : QuizletActivity.this.selectedSets) {
					String setUrl = buildSetUrl(selectedId);
					GenericUrl request = new GenericUrl(setUrl);
					
					HttpResponse response = QuizletActivity.this.requestFactory.buildGetRequest(request).execute();
					// Only a 200 response is parsed. Any other status records its message and
					// moves on to the next id, so one failed set does not stop the rest.
					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
						QuizletFlashcardSet quizlet = response.parseAs(QuizletFlashcardSet.class);
						FlashcardSet fcs = quizlet.asFlashcardSet(QuizletActivity.this.subjectId, QuizletActivity.this.noteId, QuizletActivity.this.examId);
						fcs.setQuizlet(true);
						this.publishProgress(fcs.getTitle());
						
						// Only the new set's id is recorded on the subject.
						parent.addFlashcardSet(fcs.getId());
						addedSets++;
					} else {
						this.errorMessage = "Error importing quizlet sets: " + response.getStatusMessage();
						continue;
					}
					
				}
				
			} catch (Exception e) {
				// Log the error and inform the user.
				Log.e(QuizletActivity.this.getString(R.string.log_tag), "Error reading quizlet json response " + e.getMessage());
				// An exception ends the whole loop. Sets added before it stay added, and addedSets
				// still holds their count.
				this.errorMessage = "Error reading quizlet json response " + e.getMessage();
			}
			return this.addedSets;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if (this.importSetsDialog.isShowing()) {
				this.importSetsDialog.dismiss();
			}
			
			// Cleared here because the activity finishes next, whatever the outcome.
			QuizletActivity.showingSetList = false;
			
			if (this.errorMessage != null && !this.errorMessage.isEmpty()) {
				Toast.makeText(QuizletActivity.this, this.errorMessage, Toast.LENGTH_LONG).show();
			}
			
			// The activity closes after every import, whether or not any set was added.
			QuizletActivity.this.finish();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			this.importSetsDialog.setTitle(QuizletActivity.this.getString(R.string.importing_quizlet_sets));
			this.importSetsDialog.setIndeterminate(false);
			// The maximum is the number of selected sets, so with three sets the bar runs from 0
			// to 3 as addedSets grows.
			this.importSetsDialog.setMax(QuizletActivity.this.selectedSets.size());
			this.importSetsDialog.show();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
			this.importSetsDialog.setProgress(this.addedSets);
			// values[0] is the title passed to publishProgress, so the message names the set being
			// imported.
			this.importSetsDialog.setMessage(QuizletActivity.this.getString(R.string.importing) + " " + values[0]);
		}
	}
	
	@Override
	public void loginRequest() {
        // Replaces the content without a back stack entry; the login fragment reports back through
        // oauthFinished.
        OauthLoginFragment oauthFragment = new OauthLoginFragment();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.quizlet_content, oauthFragment).commit();
    }

	@Override
    public void oauthFinished(boolean successful) {
    	// The successful flag is not checked. Either way the screen for the current mode is
    	// rebuilt, and the export fragment gets the set id again. Both go on the back stack as
    	// "content".
    	if (this.exportMode) {
    		QuizletExportFragment exportFragment = new QuizletExportFragment();
    		Bundle args = new Bundle();
    		args.putString(this.getString(R.string.quizlet_export_arg), this.exportSetId);
    		exportFragment.setArguments(args);
    		this.getSupportFragmentManager().beginTransaction().replace(R.id.quizlet_content, exportFragment).addToBackStack("content").commit();
    	} else {
    		QuizletFragment quizletFragment = new QuizletFragment();
    		this.getSupportFragmentManager().beginTransaction().replace(R.id.quizlet_content, quizletFragment).addToBackStack("content").commit();
    	}
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Only the token key matters here. The new value, or an empty string if the key was
		// removed, is what later set URLs carry.
		if (key.equalsIgnoreCase(this.getString(R.string.quizlet_token_key))) {
			this.accessToken = preferences.getString(this.getString(R.string.quizlet_token_key), "");
		}
	}
	
	@Override
	public void exportComplete() {
		// Called by the export fragment after a successful export.
		this.finish();
	}
	@Override
	public void queryResult(QuizletMode mode, QuizletList result, String callUrl) {
		// Looking up by tag prevents a second list fragment. When one already exists, nothing is
		// added and the flag is left as it is.
		QuizletListFragment currentFragment = (QuizletListFragment) this.getSupportFragmentManager().findFragmentByTag(this.getString(R.string.quizlet_list_tag));
    	if (currentFragment == null) {
    		currentFragment = new QuizletListFragment();
	    	// The results are handed to the fragment directly, while the mode string and call URL
	    	// go into its arguments.
	    	currentFragment.setQuizletResultList(result);
	    	
	    	Bundle args = new Bundle();
	    	args.putString(QuizletListFragment.QUIZLET_LIST_MODE, mode.getMode());
	    	args.putString(QuizletListFragment.QUIZLET_CALL_URL, callUrl);
	    	currentFragment.setArguments(args);
	    	
	    	this.getSupportFragmentManager().beginTransaction().add(R.id.quizlet_content, currentFragment, this.getString(R.string.quizlet_list_tag))
	    		.addToBackStack("results").commit();
	    	// Set before the menu refresh below so that the refresh shows the import item.
	    	QuizletActivity.showingSetList = true;
    	}
    	
    	//call this so that the import quizlet sets menu item will get activated
    	this.invalidateOptionsMenu();
	}
}
