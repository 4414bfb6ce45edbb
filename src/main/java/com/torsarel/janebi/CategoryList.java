/*
 * Turns the local page table into the two lists a sticky-header list needs: section headers and
 * clickable rows. It builds them either under one parent id or across every page, shows them, and
 * opens the tapped row's products. The title falls back from parentMenuTitle to parentTitle to a
 * fixed string. That same title is the analytics screen name in onResume.
 */
package com.torsarel.janebi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the saved pages under extra parentId (all pages with isFullCategory) with StickyAdapter:
 * each section's children under the section's header, and sections without children under the
 * parent's own header (parentMenuTitle). A row opens its products in CategoryProducts.
 */
public class CategoryList extends AppCompatActivity {
    /**
     * Section headers; the adapter looks up each row's header in this list.
     */
    ArrayList<StickyPageItem> listParentPages = new ArrayList<>();
    /**
     * The clickable rows in display order; a click position is used directly as an index into this
     * list.
     */
    ArrayList<StickyPageItem> listChildPages = new ArrayList<>();
    String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);

        Intent inputIntent = getIntent();
        boolean isFullCategory = inputIntent.getBooleanExtra("isFullCategory", false);
        String parentId = inputIntent.getStringExtra("parentId");
        // A missing or empty parentId falls back to "0".
        if (parentId == null || parentId.isEmpty()) {
            parentId = "0";
        }
        pageTitle = inputIntent.getStringExtra("parentMenuTitle");
        if (pageTitle == null || pageTitle.isEmpty()) {
            pageTitle = inputIntent.getStringExtra("parentTitle");
        }
        if (pageTitle == null || pageTitle.isEmpty()) {
            pageTitle = getString(R.string.all_category);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText(pageTitle);
        actionBar.setCustomView(v);

        // isFullCategory overrides parentId completely.
        if (isFullCategory) {
            loadAllPages();
        } else {
            loadPagesUnder(parentId);
        }

        StickyListHeadersListView categoryListView = (StickyListHeadersListView) findViewById(R.id.category_list);
        // Shows the empty text when there are no rows, but the adapter is still set.
        if (listChildPages.isEmpty()) {
            findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        }
        categoryListView.setAdapter(new StickyAdapter(this, listParentPages, listChildPages));
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickyPageItem pageItem = listChildPages.get(position);
                Intent categoryProducts = new Intent(CategoryList.this, CategoryProducts.class);
                categoryProducts.putExtra("pageId", pageItem.getPageId());
                categoryProducts.putExtra("pageTitle", pageItem.getPageTitle());
                // isCategory is passed as the string "yes", not as a boolean.
                categoryProducts.putExtra("isCategory", "yes");
                startActivity(categoryProducts);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking is switched by a resource flag; the fallbacks above guarantee pageTitle is not
        // null here.
        if (getResources().getBoolean(R.bool.google_analytic)) {
            AppTrackerStarter.getInstance().trackScreenView(pageTitle);
        }
    }

    /**
     * Every page with children heads the list of its children. StickyAdapter finds each child's
     * header among listParentPages, so every child's parent is in it.
     */
    private void loadAllPages() {
        // Replaces the field's list instead of adding to it. Every saved page becomes a header,
        // and each page's children are appended in getAllPages order.
        listParentPages = GC.db.getAllPages();
        for (StickyPageItem page : listParentPages) {
            listChildPages.addAll(GC.db.getPages(page.getPageId()));
        }
    }

    /**
     * Splits the parent's direct children into headers and rows. A child with its own children
     * becomes a header followed by those children as rows. A childless child becomes a row under
     * parentItem. For example, A (with A1 and A2) and then B (with none) give headers [A, parent]
     * and rows [A1, A2, B]. parentItem is added last, and only when some row uses it, so no empty
     * header appears.
     */
    private void loadPagesUnder(String parentId) {
        StickyPageItem parentItem = new StickyPageItem();
        parentItem.setPageId(parentId);
        parentItem.setPageParent("");
        parentItem.setMenuTitle(pageTitle);
        boolean parentUsed = false;

        for (StickyPageItem section : GC.db.getPages(parentId)) {
            ArrayList<StickyPageItem> children = GC.db.getPages(section.getPageId());
            if (children.isEmpty()) {
                listChildPages.add(section);
                parentUsed = true;
            } else {
                listParentPages.add(section);
                listChildPages.addAll(children);
            }
        }
        if (parentUsed) {
            listParentPages.add(parentItem);
        }
    }

    /**
     * Called from the layout's onClick; only back_button does anything.
     */
    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
