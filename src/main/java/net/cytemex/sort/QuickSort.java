package net.cytemex.sort;

import java.util.Vector;

/**
 * Sorts a Vector of Comparable objects in place, in ascending order, with a quicksort.
 */
public class QuickSort {

    /**
     * Sort the vector in place, smallest first.
     * @param vector a Vector of Comparable objects
     */
    public static void sort(Vector vector) {
        // An empty vector gives high -1, so _sort returns at once and the vector is never touched.
        _sort(vector,0,vector.size()-1);
    }

    private static void _sort(Vector vector, int low, int high) {
        if (low<high) {
            // The last element is the pivot; every element before store is smaller than it.
            Comparable pivot=(Comparable)vector.elementAt(high);
            int store=low;
            for (int i=low; i<high; i++) {
                if (((Comparable)vector.elementAt(i)).compareTo(pivot)<0) {
                    _swap(vector,i,store++);
                }
            }
            // This puts the pivot in its final place, with smaller elements to its left and equal
            // or larger ones to its right.
            _swap(vector,store,high);
            _sort(vector,low,store-1);
            _sort(vector,store+1,high);
        }
    }

    private static void _swap(Vector vector, int i, int j) {
        Object o=vector.elementAt(i);
        vector.setElementAt(vector.elementAt(j),i);
        vector.setElementAt(o,j);
    }
}
// QuickSort
