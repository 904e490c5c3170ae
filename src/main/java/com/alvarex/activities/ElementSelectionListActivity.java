/*
 * Lets the user pick one string from a list and returns it to the calling activity. onCreate takes
 * the choices from an ElementListSelectionDTO stored under tokenElementsToSelect and the current
 * choice under tokenElementSelected. It shows them through ElementListSelectionAdapter and scrolls
 * to the current choice. Tapping a row puts that row's string in the result intent under the same
 * tokenElementSelected key and finishes with RESULT_OK.
 */
package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.activities.adapters.ElementListSelectionAdapter;
import com.alvarex.android.R;
import com.alvarex.utils.ElementListSelectionDTO;

import java.util.List;

/**
 * ElementSelectionListActivity class
 */
public class ElementSelectionListActivity extends AbstractPinActivity {
    
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                              Constants                                           **/
    /**                                                                                                  **/
    /******************************************************************************************************/
    

    public static final String tokenElementsToSelect = "tokenElementsToSelect";
    /**
     * This key serves both as the input for the preselected element and as the output key of the
     * result.
     */
    public static final String tokenElementSelected = "tokenElementSelected";
    
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                               Data                                               **/
    /**                                                                                                  **/
    /******************************************************************************************************/

    private List<String> elements;
    /**
     * Null when the caller passes no preselection, because getString returns null for a missing
     * key.
     */
    private String selected;
	    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                    Activity methods                                              **/
    /**                                                                                                  **/
    /******************************************************************************************************/
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.element_list_selection_layout);
        
        Bundle extras = this.getIntent().getExtras();
        
        
        // Neither the extras nor the DTO is checked for null, so the caller must always supply
        // tokenElementsToSelect.
        ElementListSelectionDTO elementListSelectionDTO = (ElementListSelectionDTO) extras.get(tokenElementsToSelect);
        elements = elementListSelectionDTO.getElements();
        
        selected = extras.getString(tokenElementSelected);
        
        // The adapter receives the current choice so it can present that row differently from the
        // others.
        ElementListSelectionAdapter adapter = new ElementListSelectionAdapter(this, R.layout.element_selection_layout_row, elements, selected);
        ListView listView = (ListView) findViewById(R.id.country_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Scrolls the list so that the preselected element's row is shown when the screen opens.
        listView.setSelection(adapter.getPosition(selected));
    }
    
    
    /***********************************************************************************************************/
    /**                                                                                                       **/
    /**                                  Listeners Implementation                                             **/
    /**                                                                                                       **/
    /***********************************************************************************************************/
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // The item is taken from the adapter at the tapped position and cast to String, since
            // the list holds the strings from the DTO.
            String element = (String) adapter.getItemAtPosition(position);
            
            Intent returnIntent = new Intent();
            returnIntent.putExtra(tokenElementSelected, element);
            // setResult is called before finish so the caller's onActivityResult gets RESULT_OK
            // with the picked element.
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    };
}
