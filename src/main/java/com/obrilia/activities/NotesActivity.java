/*
 * Base screen for editing notes on an item whose id arrives in the "ExtraId" extra. Text can be
 * typed or appended through speech recognition. Notes are saved from the save menu item, on Back
 * and on Up, while subclasses decide what saveNotes and analyseNotes do.
 */
package com.obrilia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.obrilia.R;

import java.util.ArrayList;

/**
 * Abstract class for activities that allow a user to edit notes.
 */
public abstract class NotesActivity extends GoogleBaseActivity {

    /**
     * Id of the item whose notes are edited, read from "ExtraId" and 0 when that extra is missing.
     */
    protected long itemId;
    protected String notesText;
    protected EditText notesField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        // The action bar is set up before the views are looked up. bindListeners is not called
        // from this onCreate.
        setupActionBar();

        initViews();

        itemId = getIntent().getLongExtra("ExtraId", 0);
    }

    @Override
    public void onBackPressed() {
        // Saves before the default Back handling finishes the activity, so edits are not lost.
        saveNotes();
        super.onBackPressed();
    }

    @Override
    protected void initViews() {
        notesField = (EditText) findViewById(R.id.bookmark_notes);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bookmark_notes, menu);
        return true;
    }

    @Override
    protected void setupActionBar() {
        getActionBar().setTitle(getString(R.string.title_edit_notes));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_item_notes_save: {
                saveNotes();
                result = true;
                break;
            }
            case R.id.menu_item_analyse: {
                analyseNotes();
                result = true;
                break;
            }
            case R.id.menu_item_notes_voice: {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.video_details_notes_voice_record));
                // Set the silence length to a very high value so the speech recognizer
                // doesn't stop on pauses.
                intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 5000000);
                // Request code 100 is what onActivityResult matches to recognise the speech
                // result.
                startActivityForResult(intent, 100);
                result = true;
                break;
            }
            // Up saves the notes and closes the screen, just like Back.
            case android.R.id.home:
                saveNotes();
                finish();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 100 is handled here; every other result goes to the
        // base class.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Appends the first recognition match directly to the existing text with no separator,
            // so "Good swing" plus "then" becomes "Good swingthen".
            String newText = notesField.getText().toString().concat(matches.get(0));
            notesField.setText(newText);
            // Moves the cursor to the end so typing continues after the appended text.
            notesField.setSelection(notesField.getText().length());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract void saveNotes();

    protected abstract void analyseNotes();
}
