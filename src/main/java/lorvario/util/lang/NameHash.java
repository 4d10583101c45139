/*
 * Name with an int hash; a zero hash means look up by name.
 */
package lorvario.util.lang;

public class NameHash extends AbstractEntity {

    public String name;

    public int hash;

    public NameHash() {
    }

    public NameHash(int hash) {
        this.hash = hash;
    }
}
