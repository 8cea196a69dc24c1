/*
 * Lists a pair number for each of width times height cells, each number twice in order: 2x3 gives
 * 1,1,2,2,3,3; an odd cell count leaves the last number single.
 */
package de.lorlenia.picory.util;

import java.util.ArrayList;

public class MemoryBuilder {

    private ArrayList<Integer> numbers = new ArrayList<>();

    public MemoryBuilder(int width, int height) {
        int paar = 0;
        int i = 1;

        for (int v = 0; v < height; v++) {
            for (int h = 0; h < width; h++) {
                if (i % 2 != 0) {
                    paar++;
                }
                numbers.add(paar);
                i++;
            }
        }
    }

    public ArrayList<Integer> getNumbers() {
        return numbers;
    }
}
