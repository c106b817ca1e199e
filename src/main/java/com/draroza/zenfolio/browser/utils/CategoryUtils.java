/*
 * Reads integer category ids as digit groups, where the millions part names a main category and
 * the thousands part a subcategory, and tests or keeps those parts by modulo.
 */
package com.draroza.zenfolio.browser.utils;

public class CategoryUtils
{
	private static final Integer ROOT_CATEGORY_ID = 0;

	public static boolean isMainCategory(int categoryId)
	{
		// X000 000
		return categoryId % 1_000_000 == 0;
	}

	public static boolean isSubCategory(int categoryId)
	{
		// XXXX 000
		return categoryId % 1_000 == 0;
	}

	public static boolean isRootCategory(Integer categoryId)
	{
		return categoryId == null || categoryId == ROOT_CATEGORY_ID;
	}

	public static int getMainCategory(int categoryId)
	{
		// Example: 2_345_678 gives 2_000_000 here and 2_345_000 from getSubCategory.
		return categoryId - categoryId % 1_000_000;
	}

	public static int getSubCategory(int categoryId)
	{
		return categoryId - categoryId % 1_000;
	}
}
