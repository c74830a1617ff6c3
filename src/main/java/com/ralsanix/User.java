package com.ralsanix;

import com.norrolor.data.UserData;

/**
 * The logged-in user; same fields as UserData.
 */
public class User extends UserData {
}
