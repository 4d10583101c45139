/*
 * Contract for objects that save and restore their state through a DataIO.
 */
package lorvario.util.io;

import lorvario.util.io.dataio.DataIO;

public interface DataSerializer {
   public void save(DataIO dataIO);

   public void load(DataIO dataIO);
}
