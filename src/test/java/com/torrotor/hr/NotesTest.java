package com.torrotor.hr;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NotesTest extends AppTestBase {
	@Test
	public void debugLogin() {
		loginNewUser();
	}
	@Test
	public void debugLogin2() {
		ShadowLog.stream = System.out;
		loginNewUser();
	}
}
