package com.norrolor.helper;

import com.norrolor.R;

public class TextHelper {

	/**
	 * 检验名字是否合法
	 * 
	 * @param name
	 *            需要检查的名字
	 * @return 不合法的部分返回资源ID，合法返回0
	 */
	public static int checkNameLegal(String name) {
		int check_id = 0;
		// A name containing "/" is rejected; a null name throws here.
		if (name.contains("/"))
			check_id = R.string.name_fail;
		return check_id;
	}
}
