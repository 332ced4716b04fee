/*
 * Edits the notes of one video on top of NotesActivity. startEditNotes launches it for a result,
 * passing the id, the caller class and the current notes, and onCreate puts those notes into the
 * field. saveNotes writes the field text to the database through VideoDao, then returns the text
 * to the caller as ExtraVideoNotes with RESULT_OK.
 */
package com.obrilia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.database.dao.VideoDao;

public class VideoEditNotesActivity extends NotesActivity {

    private static final String SCREEN_NAME = VideoEditNotesActivity.class.getSimpleName();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notesText = getIntent().getStringExtra("ExtraVideoNotes");
        
        // Set the current notes
        notesField.setText(notesText);
        
        // Submit analytics
        FlurryAgent.logEvent(SCREEN_NAME);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_video_notes, menu);
        return true;
    }

    @Override
    protected void analyseNotes() {
    }

    @Override
    protected void saveNotes() {
        
        FlurryAgent.logEvent(SCREEN_NAME + "_saveNotes");
        
        String notes = notesField.getText().toString();
        
        // Update DB
        VideoDao dao = new VideoDao(this);
        // The DAO is opened and closed around this single update; itemId comes from NotesActivity.
        dao.open();
        dao.updateNotes(itemId, notes);
        dao.close();

        Toast.makeText(this, R.string.video_notes_updated_message, Toast.LENGTH_SHORT).show();

        // Return to previous activity 
        Intent data = new Intent();
        data.putExtra("ExtraVideoNotes", notes);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
    
    /**
     * The context must be an Activity, since it is cast for startActivityForResult; any other
     * Context throws ClassCastException.
     */
    public static void startEditNotes(Context context, long itemId, String fromClass, String currentNotes) {
        Intent intent = new Intent(context, VideoEditNotesActivity.class);
        intent.putExtra("ExtraId", itemId);
        intent.putExtra("ExtraFromClass", fromClass);
        intent.putExtra("ExtraVideoNotes", currentNotes);
        // Request code 8 is the one VideoDetailsActivity.onActivityResult reads the notes for.
        ((Activity) context).startActivityForResult(intent, 8);
    }

}
