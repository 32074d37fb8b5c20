package com.quanelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * The packed "id-name;" lists that every country, state, industry and language spinner rests on.
 */
public class IdNameListTest {
	private static final String LIST = "7-New Zealand;9-Guinea-Bissau;";

	@Test
	public void namesSplitOnTheFirstDashAndPositionsFollowThePlaceholder() {
		assertEquals(Arrays.asList("New Zealand", "Guinea-Bissau"), Tools.getNameList(LIST));
		assertEquals(Arrays.asList(Tools.SELECT, "New Zealand", "Guinea-Bissau"), Tools.getNameList(LIST, true));
		assertEquals("9", Tools.getIdByName("Guinea-Bissau", LIST));
		assertEquals(1, Tools.getIndexById("9", LIST));
		assertEquals(2, Tools.getIndexById("9", LIST, true));
	}

	@Test
	public void unknownOrMissingEntriesFallBackToTheFirstPosition() {
		assertNull(Tools.getIdByName(Tools.SELECT, LIST));
		assertEquals(0, Tools.getIndexById(null, LIST, true));
		assertEquals(0, Tools.getIndexById("3", LIST));
		assertEquals(0, Tools.getNameList(null).size());
	}
}
