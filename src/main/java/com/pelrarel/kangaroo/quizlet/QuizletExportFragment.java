/*
 * Exports one local flashcard set to Quizlet as a new set. onCreate loads the set named by the
 * export argument. onCreateView reads the stored token, its expiry and the user id to decide
 * whether export is enabled or login is needed. Login requests and completion go to the host
 * through QuizletExportResult. The export button runs QuizletExportTask, which fetches the user's
 * account type, puts every card into the query of one POST (uploading pictures first on "plus"
 * accounts), then shows an error in red or reports completion.
 */
package com.pelrarel.kangaroo.quizlet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Key;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

public class QuizletExportFragment extends Fragment {

	/**
	 * Each of these endpoints is passed through QuizletAddress.of before use.
	 */
	private static final String EXPORT_URL = "https://api.quizlet.com/2.0/sets";
	private static final String IMAGE_URL = "https://api.quizlet.com/2.0/images";
	private static final String USER_URL = "https://api.quizlet.com/2.0/users/";
	
	/**
	 * Shows the logged-in user and, after a failed export, the error text.
	 */
	private TextView messageView;
	private HttpRequestFactory requestFactory;
	
	/**
	 * Stays null when the arguments carry no set id or an empty one; the export task reads its
	 * title and id.
	 */
	private FlashcardSet setToExport = null;
	
	/**
	 * Callbacks that do nothing, so exportCallback is never null before onAttach replaces it with
	 * the activity.
	 */
	private static final QuizletExportResult dummyResultHandler = new QuizletExportResult() {
		@Override
		public void loginRequest() {
		}
		@Override
		public void exportComplete() {
		}
		
	};
	
	//field to store the parent activity callback handler
    QuizletExportResult exportCallback = dummyResultHandler;
	
	final static HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    final static JsonFactory JSON_FACTORY = new GsonFactory();
	
	/**
	 * Filled in onCreateView from preferences. accessGranted is true only when both the token and
	 * the user id are non-empty.
	 */
	String accessToken;
	boolean accessGranted;
	String quizletUserId;
	
	/**
	 * loginRequest asks the host for the login screen, and exportComplete reports a finished
	 * export.
	 */
	public interface QuizletExportResult {
		void loginRequest();
        void exportComplete();
	}
	/**
	 * We need to override this callback to grab the parent activity and set
	 * the login result callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// An activity without these callbacks fails here, at attach time, rather than on the first
		// button press.
		if (!(activity instanceof QuizletExportResult)) {
			throw new IllegalStateException("Activity must implement quizlet fragment callbacks.");
		}
		exportCallback = (QuizletExportResult) activity;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestFactory = HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
      	  @Override
      	  public void initialize(HttpRequest request) {
      	    request.setParser(new JsonObjectParser(JSON_FACTORY));
      	  }
      	});
        
        // The argument holds the local set id as a string; an empty value leaves setToExport null.
        if (this.getArguments() != null && this.getArguments().containsKey(this.getString(R.string.quizlet_export_arg))) {
        	String setIdStr = this.getArguments().getString(this.getString(R.string.quizlet_export_arg));
        	if (setIdStr != null && !setIdStr.isEmpty()) {
	        	TypedId setId = IdGenerator.parse(setIdStr);
	        	this.setToExport = FlashcardSetManager.getInstance().getFlashcardSet(setId);
        	}
        }
        
        // The instance is kept across configuration changes, together with setToExport and
        // requestFactory.
        setRetainInstance(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.quizlet_export_layout, null);
		
		this.messageView = (TextView) layout.findViewById(R.id.quizlet_export_error_message);
		final SharedPreferences prefs = this.getActivity().getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE);
		this.accessToken = prefs.getString(this.getString(R.string.quizlet_token_key), "");
		// The default is one second in the past, so a missing expiry counts as expired. With
		// nothing stored, the check compares now minus 1000 against now, and the token is cleared.
		long expiration = prefs.getLong(this.getString(R.string.quizlet_token_expiration_key), System.currentTimeMillis() -1000);
		if (expiration < System.currentTimeMillis()) {
			this.accessToken = "";
		}
		this.quizletUserId = prefs.getString(this.getString(R.string.quizlet_user_id_key), "");
		this.accessGranted = false;
		
		Button loginButton = (Button) layout.findViewById(R.id.quizlet_export_login_button);
		// Export needs both a live token and a user id. If either is missing, the button stays in
		// grant-access mode and export is disabled.
		if (this.accessToken != null && !this.accessToken.isEmpty() && this.quizletUserId != null && !this.quizletUserId.isEmpty()) {
			this.accessGranted = true;
			loginButton.setText(R.string.change_user);
			this.messageView.setVisibility(View.VISIBLE);
			this.messageView.setText(this.getString(R.string.logged_in_as) + " " + this.quizletUserId);
		} else {
			this.accessGranted = false;
			loginButton.setText(R.string.grant_access);
		}
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When already logged in, the button means change user. The stored and cached
				// token and user id are cleared before the login request, so the old account is
				// not reused. apply writes them asynchronously.
				if (QuizletExportFragment.this.accessGranted) {
					SharedPreferences.Editor e = prefs.edit();
					e.putString(QuizletExportFragment.this.getString(R.string.quizlet_token_key), "");
		    		QuizletExportFragment.this.accessToken = "";
		    		e.putString(QuizletExportFragment.this.getString(R.string.quizlet_user_id_key), "");
		    		QuizletExportFragment.this.quizletUserId = "";
		    		e.apply();
				}
				
				exportCallback.loginRequest();
			}
		});
		
		Button exportButton = (Button) layout.findViewById(R.id.quizlet_export_set_button);
		exportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The task's only parameter is the create-set address.
				new QuizletExportTask().execute(QuizletAddress.of(EXPORT_URL));
			}
		});
		
		exportButton.setEnabled(this.accessGranted);
		
		return layout;
	}
	
	public static class QuizletResponse extends GenericJson {
		@Key("error_description") public String errorDescription;
		@Key("error") public String errorType;
	}
	
	/**
	 * Only account_type is read, and the export compares it with "plus" to decide whether to
	 * upload pictures.
	 */
	public static class User extends GenericJson {
		@Key("account_type") public String accountType;
	}
	
	/**
	 * Reply to an image upload; its id goes into the set's images parameter.
	 */
	public static class ImageResponse {
		@Key("id") public String id;
		@Key("imageUrl") public String url;
	}
	
	class QuizletExportTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Uploads one picture card's image and returns the id from the reply, or an empty string
		 * when the reply parses to nothing. I/O and HTTP errors propagate to the catch block in
		 * doInBackground.
		 */
		private String uploadImage(String filePath) throws IOException {
			String retVal = "";
			GenericUrl imageRequest = new GenericUrl(QuizletAddress.of(IMAGE_URL));
			// The token travels as a query parameter, not in the form body.
			imageRequest.put("access_token", QuizletExportFragment.this.accessToken);
			// The picture's bytes go in a multipart form; filePath is the card's file: address.
			MultipartContent form = new MultipartContent();
			// The content becomes multipart/form-data with a single JPEG part named imageData[0].
			form.getMediaType().setSubType("form-data");
			form.addPart(new MultipartContent.Part(new HttpHeaders().set("Content-Disposition", "form-data; name=\"imageData[0]\"; filename=\"image.jpg\""),
					new FileContent("image/jpeg", new File(Uri.parse(filePath).getPath()))));
			
			HttpRequest request = QuizletExportFragment.this.requestFactory.buildPostRequest(imageRequest, form);
			HttpResponse imageResponse = request.execute();
			ImageResponse imageRes = imageResponse.parseAs(ImageResponse.class);
			if (imageRes != null) {
				retVal = imageRes.id;
			}
			return retVal;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// An empty string means success to onPostExecute. With no parameters, nothing is sent
			// and the task still reports success.
			String error = "";
			
			if (params.length > 0) {
				Cursor cards = null;
				try {
					// All set data goes into this URL's query; the POST below sends no body.
					GenericUrl request = new GenericUrl(params[0]);
					request.put("access_token", QuizletExportFragment.this.accessToken);
					request.put("title", QuizletExportFragment.this.setToExport.getTitle());
					// Terms and definitions are both tagged with the device's default language
					// code.
					request.put("lang_terms", Locale.getDefault().getLanguage());
					request.put("lang_definitions", Locale.getDefault().getLanguage());
					
					FlashcardDao dao = new FlashcardDao();
					dao.open();
					
					// The user record is fetched only to read the account type.
					GenericUrl userRequest = new GenericUrl(QuizletAddress.of(USER_URL + QuizletExportFragment.this.quizletUserId));
					userRequest.put("access_token", QuizletExportFragment.this.accessToken);
					HttpRequest userLookup = requestFactory.buildGetRequest(userRequest);
					HttpHeaders headers = new HttpHeaders();
					headers.setAccept("application/json");
					userLookup.setHeaders(headers);
					
					HttpResponse userResponse = userLookup.execute();
					
					User userdata = userResponse.parseAs(User.class);
					
					// Cards are numbered from 0 in cursor order, so three cards give terms[0..2],
					// definitions[0..2] and images[0..2].
					int cardIndex = 0;
					cards = dao.query(QuizletExportFragment.this.setToExport.getId(), false);
					while (cards.moveToNext()) {
						int picture = cards.getInt(cards.getColumnIndex("is_picture"));
						String term = cards.getString(cards.getColumnIndex("term"));
						String definition = cards.getString(cards.getColumnIndex("definition"));
						// Only an is_picture value of exactly 1 marks a picture card; for such a
						// card the term holds the image address that uploadImage receives.
						boolean image = picture == 1;
						
						request.put("terms[" + cardIndex + "]", term);
						request.put("definitions[" + cardIndex + "]", definition);
						
						// Pictures are uploaded only on "plus" accounts. Text cards and other
						// accounts get an empty images entry, so all three index series stay
						// aligned. A missing account_type throws here, ending the export in the
						// catch block.
						if (image && userdata.accountType.equalsIgnoreCase("plus")) {
							//The image has to be uploaded first; the set references it by its id.
							String imageId = uploadImage(term);
							request.put("images[" + cardIndex + "]", imageId);
						} else {
							request.put("images[" + cardIndex + "]", "");
						}
						cardIndex++;
					}
					
					dao.close();
	
					HttpResponse response = QuizletExportFragment.this.requestFactory.buildPostRequest(request, null).execute();
					// Only 201 Created counts as success; any other status is read as an error
					// body.
					if (response.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
						//Yeaaaaa everything worked fine.
					} else {
						// When the error body parses, its type and description form the message;
						// otherwise the status code and message are used.
						QuizletResponse quizRes = response.parseAs(QuizletResponse.class);
						if (quizRes != null) {
							Log.e(QuizletExportFragment.this.getString(R.string.log_tag), "Error getting access token " + quizRes.errorType + ": " + quizRes.errorDescription);
							error = "Error exporting flashcards to quizlet " + quizRes.errorType + ": " + quizRes.errorDescription;
						} else {
							Log.e(QuizletExportFragment.this.getString(R.string.log_tag), "Error submitting flashcard set: " + response.getStatusMessage());
							error = "Error submitting flashcard set: " + response.getStatusCode() + " " + response.getStatusMessage();
						}
					}
				} catch (Exception e) {
					// Log the error and inform the user.
					Log.e(QuizletExportFragment.this.getString(R.string.log_tag), "Error exporting flashcards to quizlet " + e.getMessage());
					// An exception from the user lookup, an upload, the cursor or the POST ends up
					// here and becomes the message shown in red.
					error = "Error exporting flashcards to quizlet " + e.getMessage();
				} finally {
					// Closed on the success path and the error path alike.
					if (cards != null) {
						cards.close();
					}
				}
			}
			return error;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null or empty result counts as success and calls exportComplete, which in
			// QuizletActivity finishes the activity; any other text stays on screen in red.
			if (result != null && !result.isEmpty()) {
				QuizletExportFragment.this.messageView.setText(result);
				QuizletExportFragment.this.messageView.setTextColor(Color.RED);
			} else {
				QuizletExportFragment.this.exportCallback.exportComplete();
			}
		}
	}
}
