/*
 * Edits or creates one flashcard whose term is either typed text or an image, with a text
 * definition. onCreateDialog reads the term, definition, card id and the note, subject, exam and
 * set ids from the arguments, then wires the buttons. The take-picture path checks storage
 * permission, creates a file, starts the camera and loads the photo in onActivityResult; a picked
 * image arrives there under request code 2002. pictureMode and imageUri are the shared state that
 * SaveFlashcardClickListener reads when it inserts or updates the card. onStart must run after the
 * dialog exists so it can swap in that save listener.
 */
package com.pelrarel.kangaroo.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FlashcardDialog extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    EditText termInput;
    EditText definitionInput;
    /**
     * True when the term is an image; TakePictureClickListener sets it, SelectTextClickListener
     * clears it, and at save time it chooses between imageUri and the term text.
     */
    boolean pictureMode = false;
    ImageView termImage;
    /**
     * Becomes -999 when the arguments carry no id, which the save listener treats like null: it
     * inserts a new card instead of updating one.
     */
    Long flashcardId = null;
    TypedId note;
    TypedId subject;
    TypedId exam;
    TypedId flashcardSet;
    /**
     * Where the term image lives: either the new camera file from createImageFile or the URI of a
     * picked image.
     */
    Uri imageUri;
    Button selectTextButton;

    /**
     * Kept as the anchor view for the permission Snackbars.
     */
    private LinearLayout contentLayout;

    final void requestStoragePermission() {
        Log.i(getString(R.string.log_tag), "Requesting storage permission");
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // In the rationale case nothing is requested until the user presses OK on the Snackbar;
        // its listener then makes the same request with code 0.
        if (shouldProvideRationale) {
            Log.i(getString(R.string.log_tag), "Displaying storage permission rationale to provide additional context.");
            Snackbar.make(contentLayout, R.string.image_storage_phrase, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new RequestPermissionClickListener(this))
                    .show();
        } else {
            // Asked by this fragment, so the result comes back to its onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    final void dispatchImageCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // A failed file creation is only logged; photoFile stays null and the camera is not
            // launched.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(getString(R.string.log_tag), "Error creating file for picture: " + ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera write the full image into that file, so
                // onActivityResult loads it from imageUri instead of from the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // 1001 is the request code that onActivityResult matches for camera results.
                startActivityForResult(takePictureIntent, 1001);
            }
        }
    }

    /**
     * Creates an empty JPEG in the public Pictures directory, named with a timestamp prefix, and
     * records its URI in imageUri before returning it. createTempFile adds random characters after
     * the prefix, so two calls within the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        @SuppressWarnings("SpellCheckingInspection") String imageFileName = "FLASHCARD_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      // directory
        );

        imageUri = Uri.fromFile(image);
        return image;
    }

    /**
     * Asks the media scanner to index the photo so gallery apps list it; it relies on imageUri
     * pointing at the camera file.
     */
    private void scanImageFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, or with a result other than RESULT_OK, are ignored
        // and change nothing.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            BitmapUtils.loadImageInto(imageUri, 200, 200, getActivity(), termImage);
            scanImageFile();
        } else if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            // The picked image's URI replaces any earlier camera file URI, so saving stores this
            // one.
            imageUri = data.getData();
            if (imageUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                int takeFlags = data.getFlags();
                // Keeps only the read and write grant bits, the only ones
                // takePersistableUriPermission accepts; for example, flags holding read plus an
                // unrelated bit reduce to read alone.
                takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

                ContentResolver resolver = getActivity().getContentResolver();
                // Persisting the grant lets the stored URI be opened again after the app restarts;
                // this call exists only from KitKat on, hence the version check.
                resolver.takePersistableUriPermission(imageUri, takeFlags);
            }
            if (imageUri != null)
                BitmapUtils.loadImageInto(imageUri, 200, 200, getActivity(), termImage);
            else {
                // A null URI leaves imageUri null, so saving in picture mode is refused until
                // another image is chosen.
                Log.e(getString(R.string.log_tag), "Error loading a picture returned uri was null");
                Toast.makeText(getActivity(), getString(R.string.error_loading_picture), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        contentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.enter_flashcard, null);

        String term = "";
        String def = "";
        // A missing term or definition key leaves an empty string, which is shown as a hint; a key
        // present with a null value skips the hint and sets empty text.
        if (getArguments().containsKey(getString(R.string.flashcard_term_argument)))
            term = getArguments().getString(getString(R.string.flashcard_term_argument));
        if (getArguments().containsKey(getString(R.string.flashcard_definition_argument)))
            def = getArguments().getString(getString(R.string.flashcard_definition_argument));
        // -999 is the value the save listener reads as meaning a new card.
        flashcardId = getArguments().getLong(getString(R.string.flashcard_id_argument), -999L);
        // The four owning ids are read as strings and parsed into TypedIds; saving passes them to
        // the insert and uses flashcardSet to find the set that receives the new card's id.
        note = IdGenerator.parse(getArguments().getString(getString(R.string.study_note_id)));
        subject = IdGenerator.parse(getArguments().getString(getString(R.string.study_subject_id)));
        exam = IdGenerator.parse(getArguments().getString(getString(R.string.study_exam_id)));
        flashcardSet = IdGenerator.parse(getArguments().getString(getString(R.string.flashcard_set_id)));
        termInput = (EditText) contentLayout.findViewById(R.id.flashcard_term);
        if (term != null && term.isEmpty())
            termInput.setHint(R.string.term);
        else
            termInput.setText(term);
        definitionInput = (EditText) contentLayout.findViewById(R.id.flashcard_definition);
        if (def != null && def.isEmpty())
            definitionInput.setHint(R.string.definition);
        else
            definitionInput.setText(def);
        termImage = (ImageView) contentLayout.findViewById(R.id.flashcard_term_image);
        selectTextButton = (Button) contentLayout.findViewById(R.id.select_text_flashcard);
        selectTextButton.setOnClickListener(new SelectTextClickListener(this));

        Button pictureButton = (Button) contentLayout.findViewById(R.id.select_picture_button);
        pictureButton.setOnClickListener(new SelectPictureClickListener(this));
        Button takePictureButton = (Button) contentLayout.findViewById(R.id.take_picture_button);
        takePictureButton.setOnClickListener(new TakePictureClickListener(this));
        // On devices without a camera the take-picture button is hidden, leaving typed terms and
        // picked images.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            takePictureButton.setVisibility(View.GONE);
        builder.setView(contentLayout);
        // SaveClickListener does nothing; onStart replaces this button's click handler.
        builder.setPositiveButton(R.string.save, new SaveClickListener(this));
        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
        return builder.create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the storage request made by requestStoragePermission and by the Snackbar
        // action; any other code goes to the superclass.
        if (requestCode == 0) {
            // A grant resumes the capture that TakePictureClickListener began.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchImageCapture();
            } else {
                Log.e(getString(R.string.log_tag), "Storage permission was NOT granted.");
                Snackbar.make(contentLayout,
                        R.string.image_storage_rejected,
                        Snackbar.LENGTH_SHORT)
                        .show();
                // These set the same views as picture mode, which pictureMode still is, so the
                // user can pick an existing image or switch back with the select-text button.
                selectTextButton.setVisibility(View.VISIBLE);
                termInput.setVisibility(View.GONE);
                termImage.setVisibility(View.VISIBLE);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Replace the positive button's listener so the dialog stays open when input is missing
        AlertDialog d = (AlertDialog) getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then there is no
        // button to rewire.
        if (d != null) {
            // getButton returns the button only once the dialog is shown, which is why this runs
            // in onStart and not in onCreateDialog.
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new SaveFlashcardClickListener(this));
        }
    }
}
