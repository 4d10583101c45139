/*
 * Like DataSerializer, but load also receives a version byte, and getVersion reports one.
 */
package lorvario.util.io;

import lorvario.util.io.dataio.DataIO;

public interface VersionedDataSerializer {
   public void save(DataIO dataIO);
   public void load(DataIO dataIO, byte version);
   public byte getVersion();
}
