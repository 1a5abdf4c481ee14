/*
 * Sorts a vector with duplicates, which must end ascending in the same Vector, and an empty one,
 * where the range 0 to -1 leaves nothing to do.
 */
package net.cytemex.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class QuickSortTest {

    @Test
    public void sortsAscendingInPlace() {
        Vector v=new Vector(Arrays.asList(new Integer[] {5,3,9,3,1,9,0,5}));
        QuickSort.sort(v);
        assertEquals(Arrays.asList(new Integer[] {0,1,3,3,5,5,9,9}),v);
        Vector empty=new Vector();
        QuickSort.sort(empty);
        assertTrue(empty.isEmpty());
    }
}
