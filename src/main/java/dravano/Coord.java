/*
 * Holds the two grid indices used to address one board cell.
 */
package dravano;

class Coord {
    public int x = 0;
    public int y = 0;
    
    public Coord(int i, int j) {
       x = i;
       y = j;
    }
}
