package net.elvalia.analyticslib.eventbox

/** Who the user is, as EventBox.sendUserData passes it on. */
class UserData(val userId: String?)
