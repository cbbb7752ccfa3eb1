/*
 * Passes a layout's styleable attribute data to saveAttributeDataForStyleable with a fixed default
 * style attribute and a default style resource of 0.
 */
package app.scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

// Saves the styleable attribute data of a CoordinatorLayout so it can be inspected later.
public abstract class CoordinatorStyleHelper
{
	public static void saveStyleableAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray)
	{
		coordinatorLayout.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, 2130903348, 0);
	}
}
