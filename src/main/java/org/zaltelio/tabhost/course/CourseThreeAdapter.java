package org.zaltelio.tabhost.course;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The classes of one trial subject: each group map has "MyClassId", "MyClassName" and its
 * classes under "ListMultiVersion" ({MyClassId, MyClassName, IsHasChildren, ChildListMulti});
 * a group without classes has no "ListMultiVersion". Shown as the trial catalogue is.
 */
public class CourseThreeAdapter extends ExperienceCourseAdapter {

	/** mode: the callers pass 0; it changes nothing here. */
	public CourseThreeAdapter(Context context,
			ArrayList<HashMap<String, Object>> item, int mode) {
		super(context, item, "ListMultiVersion", "MyClassName");
	}

	@Override
	protected ArrayList<HashMap<String, Object>> children(int groupPosition) {
		ArrayList<HashMap<String, Object>> list = super.children(groupPosition);
		return list != null ? list : new ArrayList<HashMap<String, Object>>();
	}
}
