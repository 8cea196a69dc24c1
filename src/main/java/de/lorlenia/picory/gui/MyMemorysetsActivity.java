/*
 * Lists the memory sets saved under the app's external files directory, one MemorySet per
 * directory entry, in a RecyclerView with dividers, and shows a notice when there are none. The
 * add button is wired to a MyMemorysetsListener built with this activity. Storage permissions are
 * checked at creation: write permission is requested if missing, and the directory is read only
 * when read permission is already granted and the directory is available. A run without either
 * therefore shows the empty notice.
 */
package de.lorlenia.picory.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.lorlenia.picory.R;
import de.lorlenia.picory.gui.adapter.MemorysetsListViewAdapter;
import de.lorlenia.picory.logic.MyMemorysetsListener;
import de.lorlenia.picory.models.MemorySet;
import de.lorlenia.picory.util.DividerItemDecoration;
import de.lorlenia.picory.util.PermissionCollection;

import java.io.File;
import java.util.ArrayList;

public class MyMemorysetsActivity extends AppCompatActivity {


    // Gui Elements
    private ImageButton fab;
    private RecyclerView rv_memorysets;
    private TextView tv_no_sets;
    private LinearLayoutManager linearLayoutManager;

    // Adapter and listener
    private MemorysetsListViewAdapter listViewAdapter;
    private MyMemorysetsListener myMemorysetsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_memorysets);

        // Initialize the GUI-Elements
        fab = findViewById(R.id.btn_add_memoryset);
        rv_memorysets = findViewById(R.id.rv_memorysets);
        rv_memorysets.setLayoutManager(new LinearLayoutManager(this));
        tv_no_sets = findViewById(R.id.tv_no_sets_yet);

        // Set the FloatingActionButton
        myMemorysetsListener = new MyMemorysetsListener(this);
        fab.setOnClickListener(myMemorysetsListener);

        getSupportActionBar().setTitle(R.string.myMemorysets);

        // Add all found sets to the MemorySets
        ArrayList<MemorySet> setArrayList = new ArrayList();

        // Check the permission for external storage
        PermissionCollection permissionCollection =  new PermissionCollection(this);
        // Both requests can be issued in one pass; only the read-permission check decides whether
        // the directory is listed.
        if(!permissionCollection.checkWriteExternalStoragePermission()){
            permissionCollection.getWriteExternalStoragePermission();
        }
        if(!permissionCollection.checkExternalStoragePermission()){
            permissionCollection.getExternalStoragePermission();
        }

        // Without mounted shared storage the app has no external files directory to list
        else if (getExternalFilesDir(null) != null) {
            // Load files from the external storage
            File inFile =  getExternalFilesDir(null);
            File f = new File(inFile.getAbsolutePath());

            // Every entry in the directory, whether file or folder, becomes a MemorySet built from
            // its absolute path, in the order listFiles returns.
            if(f.exists()) {
                File[] contents = f.listFiles();
                for (int i = 0; i < contents.length; i++) {
                    setArrayList.add(new MemorySet(contents[i].getAbsolutePath()));
                }
            }
        }

        // If there is no memory set yet, inform the user
        if(setArrayList.size() == 0) tv_no_sets.setText(getString(R.string.no_sets_yet));

        // The adapter receives the list as built, even when it is empty.
        listViewAdapter = new MemorysetsListViewAdapter(this, setArrayList);

        rv_memorysets.setAdapter(listViewAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        rv_memorysets.setLayoutManager(linearLayoutManager);
        rv_memorysets.addItemDecoration(new DividerItemDecoration(this, 50));
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new start screen rather than finishing this list.
        startActivity(new Intent(this, MainActivity.class));
    }
}
