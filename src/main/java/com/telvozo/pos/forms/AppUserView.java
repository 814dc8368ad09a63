/*
 * Exposes a User through getUser; the implementing class decides which one.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.admin.User;

public interface AppUserView {

    User getUser();
}
