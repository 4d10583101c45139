package lorvario.util.reflect.inspect;

/**
 * One directed edge from an object to an object held in one of its fields.
 */
public class ReferenceInfo {
    public InstanceInfo source;
    public InstanceInfo target;
}
