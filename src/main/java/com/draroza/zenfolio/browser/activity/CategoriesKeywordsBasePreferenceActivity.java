/*
 * Drives three linked spinners (main category, sub-category, details) and a comma-separated
 * keyword field for preference screens built on this base class. Each category code packs its
 * levels into decimal digits: the last three digits are the details level, the three before them
 * the sub-category, and the rest the main category. setup installs listeners and empty adapters,
 * setCategoryResult loads the category map and restores the codes from getCategories, and
 * onItemSelected refills lower spinners when a higher level changes. getCategoriesFromPreferences
 * reads the chosen codes back out of the spinners, so all these methods share the spinners'
 * adapters and the categories collection.
 */
package com.draroza.zenfolio.browser.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;

import com.annimon.stream.Objects;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.adapter.CategoryAdapter;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.model.dto.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CategoriesKeywordsBasePreferenceActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    final protected String notAvailableSummary = "None";
    /**
     * Zero in any level means that level is absent, and it is also what an empty spinner reports.
     */
    final protected int INVALID_CATEGORY = 0;
    final protected String KEYWORDS_SEPARATOR = ",";
	
	@BindView(R.id.category) Spinner category;
	@BindView(R.id.sub_category) Spinner subCategory;
	@BindView(R.id.sub_category_details) Spinner subCategoryDetails;

	@BindView(R.id.category_layout) View categoryLayout;
	@BindView(R.id.sub_category_layout) View subCategoryLayout;
	@BindView(R.id.sub_category_details_layout) View subCategoryDetailsLayout;

    /**
     * Starts as an empty list so getMyCategories is usable before setCategoryResult runs;
     * afterwards it is the values view of the result's map.
     */
    private Collection<Category> categories;
    private Map<Integer, Category> categoriesMap;

    /**
     * Supplies the saved codes to restore; they may be null and may come in any order, since
     * setCategories sorts a copy.
     */
    public abstract List<Integer> getCategories();

    public CategoriesKeywordsBasePreferenceActivity() {

        categories = new ArrayList<>();
    }

    /**
     * Must run after the views are bound, and the empty adapters it installs let setCategories
     * cast getAdapter() without meeting a spinner that has no adapter.
     */
    protected void setup() {

        category.setOnItemSelectedListener(this);
        subCategory.setOnItemSelectedListener(this);
        subCategoryDetails.setOnItemSelectedListener(this);

        setEntries(category, Collections.<Category>emptyList());
        setEntries(subCategory, Collections.<Category>emptyList());
        setEntries(subCategoryDetails, Collections.<Category>emptyList());
    }

    public void setCategoryResult(Model.CategoryResult categoryResult) {

        categories = categoryResult.getCategories().values();
        categoriesMap = categoryResult.getCategories();

        setCategories(getCategories(), categoryResult.getCategories());
    }

    /**
     * Codes need at least seven digits here or parsing fails; for 5002003 the text is "5002003"
     * and the prefix before the last six digits gives 5.
     */
    protected int extractMainCategory(int categoryId) {

        final String categoryIdStr = Integer.toString(categoryId);
        return Integer.parseInt(categoryIdStr.substring(0, categoryIdStr.length() - 6));
    }

    /**
     * Takes the three digits after the main part, so 5002003 gives "002", which is 2.
     */
    protected int extractSubCategory(int categoryId) {

        final String categoryIdStr = new Integer(categoryId).toString();
        return Integer.parseInt(categoryIdStr.substring(categoryIdStr.length() - 6, categoryIdStr.length() - 6 + 3));
    }

    /**
     * Takes the last three digits, so 5002003 gives 3 and 5002000 gives 0.
     */
    protected int extractCategoryDetails(int categoryId) {

        final String categoryIdStr = new Integer(categoryId).toString();
        return Integer.parseInt(categoryIdStr.substring(categoryIdStr.length() - 3, categoryIdStr.length()));
    }

    protected List<Category> getMainCategories(Collection<Category> categories) {

        List<Category> mainCategoriesList = new ArrayList<>();
        for (Category category : categories) {
            // A main category has zeros in all six lower digits, e.g. 5000000 % 1000000 == 0 while
            // 5002000 leaves 2000.
            if (category.getCode() % 1000000 == 0) {
                mainCategoriesList.add(category);
            }
        }
        return mainCategoriesList;
    }

    protected List<Category> getSubCategoriesForCategory(final int mainCategoryCode, Collection<Category> categories) {

        List<Category> subCategoryList = new ArrayList<>();
        for (Category category : categories) {
            final int categoryCode = extractMainCategory(category.getCode());
            final int subCategoryCode = extractSubCategory(category.getCode());
            final int categoryCodeDetails = extractCategoryDetails(category.getCode());
            // For main 5 this keeps 5002000 but drops 5000000 (no sub level) and 5002003 (a
            // details entry).
            if (categoryCode == mainCategoryCode && subCategoryCode != INVALID_CATEGORY && categoryCodeDetails == INVALID_CATEGORY) {
                subCategoryList.add(category);
            }
        }
        return subCategoryList;
    }

    protected List<Category> getSubCategoriesDetailsForSubCategory(final int mainCategoryCode, final int subCategoryCode, Collection<Category> categories) {

        List<Category> subCategoryList = new ArrayList<>();
        for (Category category : categories) {
            final int categoryCode = extractMainCategory(category.getCode());
            final int subCategoryCodeTmp = extractSubCategory(category.getCode());
            final int categoryDetailsCode = extractCategoryDetails(category.getCode());
            // For main 5 and sub 2 this keeps 5002003 and 5002007 but not 5002000 itself.
            if (mainCategoryCode == categoryCode && subCategoryCodeTmp == subCategoryCode && categoryDetailsCode != INVALID_CATEGORY) {
                subCategoryList.add(category);
            }
        }
        return subCategoryList;
    }
	
	protected void setCategories(List<Integer> categoryCodes, Map<Integer, Category> categoriesMap) {

        Collection<Category> categories = categoriesMap.values();
		
		List<Category> mainCategoriesList = getMainCategories(categories);
		
		setEntries(category, mainCategoriesList);

        // Only the main level is shown at first; lower layouts appear only when a restored code or
        // a later selection needs them.
        categoryLayout.setVisibility(View.VISIBLE);
        subCategoryLayout.setVisibility(View.GONE);
        subCategoryDetailsLayout.setVisibility(View.GONE);
		
		if (categoryCodes != null) {
			
			// Main level first, so that each lower level finds its spinner filled.
			List<Integer> mainFirst = new ArrayList<>(categoryCodes);
			// getCategoriesFromPreferences stores the deepest level first, so [5002003, 5002000,
			// 5000000] sorts to [5000000, 5002000, 5002003] and the main branch runs before the
			// others.
			Collections.sort(mainFirst);
			for (int categoryCode: mainFirst) {
				
				final int categoryCodeMain = extractMainCategory(categoryCode);
				final int categoryCodeSubcategory = extractSubCategory(categoryCode);
				final int categoryCodeDetails = extractCategoryDetails(categoryCode);
				
				if (categoryCodeDetails > 0) {
					
					Category categoryDetailsObj = categoriesMap.get(categoryCode);
                    if (categoryDetailsObj != null) {
                        final String subcategoryDetailsName = categoryDetailsObj.getDisplayName();
                    }
					
					// Relies on the sub branch for the same code having already filled
					// subCategoryDetails with this sub-category's entries.
					final int positionCategoryDetails = ((CategoryAdapter)subCategoryDetails.getAdapter()).getItemPositionForCategoryId(categoryDetailsObj.getCode());
					subCategoryDetails.setSelection(positionCategoryDetails);
				}
				else if (categoryCodeSubcategory > 0) {
					
					Category categoryObj = categoriesMap.get(categoryCode);
                    if (categoryObj != null) {
                        final String subcategoryName = categoryObj.getDisplayName();
                    }
					
					final int positionSubCategory = ((CategoryAdapter)subCategory.getAdapter()).getItemPositionForCategoryId(categoryObj.getCode());
					subCategory.setSelection(positionSubCategory);

					// Fills the details spinner for the selection just made, so the next, larger
					// code in the sorted list can be selected in it.
					List<Category> subCategoriesDetailsList = getSubCategoriesDetailsForSubCategory(categoryCodeMain, categoryCodeSubcategory, categories);
                    if (subCategoriesDetailsList.size() > 0) {
                        setEntries(subCategoryDetails, subCategoriesDetailsList);
                        subCategoryDetailsLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        setEntries(subCategoryDetails, Collections.<Category>emptyList());
                        subCategoryDetailsLayout.setVisibility(View.GONE);
                    }
				}
				else if (categoryCodeMain > 0) {
					
					Category categoryObj = categoriesMap.get(categoryCode);
                    if (categoryObj != null) {
                        final String subcategoryName = categoryObj.getDisplayName();
                    }
					
					final int positionCategory = ((CategoryAdapter)category.getAdapter()).getItemPositionForCategoryId(categoryObj.getCode());
					category.setSelection(positionCategory);

					// Fills subCategory for this main code, which the sub branch for the next code
					// looks up.
					List<Category> subCategoriesList = getSubCategoriesForCategory(categoryCodeMain, categories);
                    setEntries(subCategory, subCategoriesList);
                    subCategoryLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Order-sensitive element comparison; two nulls count as equal, while null against an empty
	 * list does not.
	 */
	protected boolean equalCategories(List<Integer> obj1, List<Integer> obj2) {
		
		if (obj1 == obj2) 
			return true;
		
        if (obj1 == null || obj2 == null)
            return false;

        if (obj1.size() != obj2.size()) 
        	return false;
		
        for (int i = 0; i < obj1.size(); i++)
        	if (!Objects.equals(obj1.get(i), obj2.get(i)))
        		return false;

        return true;
	}
	
	protected boolean equalKeywords(List<String> obj1, List<String> obj2) {
		
		// Delegates to List.equals, so order matters and null equals only null.
		return Objects.equals(obj1, obj2);
	}
	
	protected int getCategoryFromPreference(final Spinner spinner) {
		
		// When nothing is selected a Spinner reports AdapterView.INVALID_ROW_ID (Long.MIN_VALUE),
		// whose low 32 bits are zero, so the cast yields 0, the same as INVALID_CATEGORY.
		return (int) spinner.getSelectedItemId();
	}
	
	protected List<Integer> getCategoriesFromPreferences() {
		
		final int categoryCodeDetails = getCategoryFromPreference(subCategoryDetails);
		final int categoryCode = getCategoryFromPreference(subCategory);
		final int categoryCodeMain = getCategoryFromPreference(category);
		
		// Returns the deepest chosen level first followed by its ancestors, or null when not even
		// a main category is chosen; the Arrays.asList results are fixed-size.
		if (categoryCodeDetails != INVALID_CATEGORY) {
			
			return Arrays.asList(categoryCodeDetails, categoryCode, categoryCodeMain);
		}
		else if (categoryCode != INVALID_CATEGORY) {
			
			return Arrays.asList(categoryCode, categoryCodeMain);
		}
		else if (categoryCodeMain !=INVALID_CATEGORY) {
			
			return Arrays.asList(categoryCodeMain);
		}
		else {
			
			return null;
		}
	}

	protected void setKeywordsToPreference(List<String> keywords, EditText editText) {
		
		// Null and empty lists both clear the field, so either one reads back as null from
		// getKeywordsFromPreference.
		if (keywords != null && keywords.size() > 0) {
			
			String keywordsStr = "";
			for (int i=0; i<keywords.size(); i++) {
				
				if (i == 0) {
					
					keywordsStr += keywords.get(i);
				}
				else {
					
					// Joins without spaces, so ["sky", "sea"] becomes "sky,sea".
					keywordsStr += KEYWORDS_SEPARATOR + keywords.get(i);
				}
			}
			
			editText.setText(keywordsStr);
		}
		else {
			
			editText.setText(null);
		}
	}
	
	protected List<String> getKeywordsFromPreference(EditText editText) {
		
		String keywordsStr = editText.getText().toString();
		if (!TextUtils.isEmpty(keywordsStr)) {
			
			// Spaces are kept, so "sky, sea" yields "sky" and " sea"; String.split drops trailing
			// empty pieces, so "sky," yields just "sky".
			return Arrays.asList(keywordsStr.split(KEYWORDS_SEPARATOR));
		}
		else {
			
			return null;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> autoCompleteTextView) {
		
		
	}

	@Override
	public void onItemSelected(AdapterView<?> view, View arg1, int position, long id) {
		
		if (view == category) {

            Collection<Category> categories = getMyCategories();

            // The row id is matched against category codes to find the chosen main category.
            for (Category cat : categories) {
                if (cat.getCode() == id) {

					final int categoryCodeMain = extractMainCategory(cat.getCode());
					// Sub-categories of this main category already listed (as setCategories leaves
					// them) keep their selection and the details level.
					if (subCategory.getCount() > 1 && extractMainCategory((int) subCategory.getItemIdAtPosition(1)) == categoryCodeMain) {
						break;
					}
					
					// A different main category invalidates both lower levels, so the sub list is
					// rebuilt and the details list emptied and hidden until a sub-category is
					// chosen.
					List<Category> subCategoryList = getSubCategoriesForCategory(categoryCodeMain, categories);
					setEntries(subCategory, subCategoryList);
                    subCategoryLayout.setVisibility(View.VISIBLE);

					setEntries(subCategoryDetails, Collections.<Category>emptyList());
                    subCategoryDetailsLayout.setVisibility(View.GONE);

                    break;
                }
            }
        }
		else if (view == subCategory) {
			
			ZenfolioApplication myApplication = getMyApplication();

            Collection<Category> categories = getMyCategories();
			
			for (Category cat: categories) {
				if (cat.getCode() == id) {

					final int categoryCodeMain = extractMainCategory(cat.getCode());
					final int categoryCode = extractSubCategory(cat.getCode());
					// Details of this sub-category already listed keep their selection.
					if (subCategoryDetails.getCount() > 1 && subCategoryDetails.getItemIdAtPosition(1) / 1000 == cat.getCode() / 1000) {
						// Dividing both codes by 1000 drops the details digits, so 5002003 / 1000
						// and 5002000 / 1000 both give 5002 and the existing details list is kept.
						break;
					}
					
					List<Category> subCategoryList = getSubCategoriesDetailsForSubCategory(categoryCodeMain, categoryCode, categories);

                    // A sub-category without details entries hides the details row instead of
                    // showing an empty spinner.
                    if (subCategoryList.size() > 0) {
                        setEntries(subCategoryDetails, subCategoryList);
                        subCategoryDetailsLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        setEntries(subCategoryDetails, Collections.<Category>emptyList());
                        subCategoryDetailsLayout.setVisibility(View.GONE);
                    }

					break;
				}
			}
		}
		else if (view == subCategoryDetails) {
			
			
		}
	}

	@SuppressWarnings("unchecked")
	/*package*/ void setEntries(Spinner spinner, List<Category> categories) {
		
		// A new adapter is built on every call, which replaces the spinner's list and drops its
		// previous selection.
		CategoryAdapter adapter = new CategoryAdapter(this, categories);
		spinner.setAdapter(adapter);
	}
	
	public Collection<Category> getMyCategories() {
		return categories;
	}
}
