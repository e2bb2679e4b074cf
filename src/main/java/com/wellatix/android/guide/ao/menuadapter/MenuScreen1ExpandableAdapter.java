package com.wellatix.android.guide.ao.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.List;
import java.util.Map;

/** Adapter implementing an {@link ExpandableListAdapter} for the menu structure
 * for the travel categories. The children are responsible for the dynamic
 * part of a category.
 *
 */
public class MenuScreen1ExpandableAdapter
  extends BaseExpandableListAdapter {

  /** The top categories */
  private final List<TravelItem> mTopItems;

  /** The child items based on the expanded top category */
  private final Map<String, List<TravelItem>> mChildItems;

  private final LayoutInflater mInflater;

  /**
   * Default constructor.
   *
   * @param pContext {@link Context}
   * @param pTopCategories top level categories
   * @param pChildCategroies sub level categories shown when the according
   *     top level category is expanded. The map key is the category name of
   *     the top level category and the children are the corresponding sub
   *     categories
   */
  public MenuScreen1ExpandableAdapter(Context pContext,
      List<TravelItem> pTopCategories,
      Map<String, List<TravelItem>> pChildCategroies) {
    // Lists are kept by reference, not copied. Changes to them show only after
    // notifyDataSetChanged.
    mTopItems = pTopCategories;
    mChildItems = pChildCategroies;

    mInflater = LayoutInflater.from(pContext);
  }

  // ---------------------------------------------------------------
  // interface ExpandableListAdapter

  /** @see ExpandableListAdapter */
  @Override
  public TravelItem getChild(int groupPosition, int childPosition) {
    return getChildTravelItem(groupPosition, childPosition);
  }

  /** @see ExpandableListAdapter */
  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Child ids are positions, so they stay stable only while the lists don't change.
    return childPosition;
  }

  /** @see ExpandableListAdapter */
  @Override
  public int getChildrenCount(int groupPosition) {
    List<TravelItem> aChildItems = getChildList(groupPosition);      
    // A top category without a map entry has no children.
    return (aChildItems != null ? aChildItems.size() : 0);
  }

  /** @see ExpandableListAdapter */
  @Override
  public View getChildView(int groupPosition, int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {
    TravelItem aTravelItem = getChild(groupPosition, childPosition);
    return getView(aTravelItem, convertView, parent, false);
  }

  /** @see ExpandableListAdapter */
  @Override
  public TravelItem getGroup(int groupPosition) {
    return getTopTravelItem(groupPosition);
  }

  /** @see ExpandableListAdapter */
  @Override
  public int getGroupCount() {
    return mTopItems.size();
  }

  /** @see ExpandableListAdapter */
  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  /** @see ExpandableListAdapter */
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
      View convertView, ViewGroup parent) {
    TravelItem aTravelItem = getGroup(groupPosition);
    return getView(aTravelItem, convertView, parent, true);
  }

  /** @see ExpandableListAdapter */
  @Override
  public boolean hasStableIds() {
    // Ids are positions, which move when the lists change.
    return false;
  }

  /** @see ExpandableListAdapter */
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  // ---------------------------------------------------------------
  // helpers

  public View getView(TravelItem pTravelItem,
      View pConvertView, ViewGroup pParent, boolean pIsGroup) {
    // Groups and children share one layout, so any convert view can be reused for either.
    if (pConvertView == null) {
      pConvertView = mInflater.inflate(R.layout.menu_screen_1_expgroup, pParent, false);
    }

    TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_1_text);
    aTextView.setText(pTravelItem.getCat());
    // Lets code that holds the row view get its TravelItem back.
    pConvertView.setTag(pTravelItem);

    // Uses the same captured default height as MenuScreen1Adapter.
    MenuScreen1Adapter.overrideLayoutHeight(aTextView);

    return pConvertView;
  }

  private TravelItem getTopTravelItem(int position) {
    return mTopItems.get(position);
  }

  private List<TravelItem> getChildList(int pGroupPosition) {
    TravelItem aTopTravelItem = getTopTravelItem(pGroupPosition);
    // Children are found by the top item's category name, so top items with equal names share one
    // child list.
    return mChildItems.get(aTopTravelItem.getCat());
  }

  private TravelItem getChildTravelItem(int pGroupPosition, int pChildPosition) {
    List<TravelItem> aChildItems = getChildList(pGroupPosition);
    // Null for a group without children. A position out of range still throws.
    return (aChildItems != null  &&  !aChildItems.isEmpty()) ? 
        aChildItems.get(pChildPosition) : null;
  }
}
