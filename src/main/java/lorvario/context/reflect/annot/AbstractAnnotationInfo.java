/*
 * Holds one annotation found on a reflected subject and packs the annotation type and subject into
 * a numeric key, which programs use to detect duplicates.
 */
package lorvario.context.reflect.annot;

import java.lang.annotation.Annotation;

import lorvario.context.annotations.Bind;
import lorvario.context.reflect.annot.bind.BindInfo;
import lorvario.context.reflect.annot.type.TypeInfo;
import lorvario.util.lang.AbstractEntity;

/**
 * Base class for annotation info.
 */
public abstract class AbstractAnnotationInfo<T extends Annotation, SI extends ReflectionSubjectInfo> extends AbstractEntity {
    private BindInfo bindInfo;
    public T annot;
    public Class<T> annotType;
    // cached value of key(), computed lazily
    transient long key;

    public SI subjectInfo;

    public TypeInfo typeInfo;

    @SuppressWarnings("unchecked")
    public AbstractAnnotationInfo(T annot, TypeInfo $typeInfo, SI $syteminfo) {
        this.typeInfo = $typeInfo;
        this.annot = annot;
        this.subjectInfo = $syteminfo;
        // annotationType() returns Class<? extends Annotation>; going through raw Class allows the
        // cast to Class<T>.
        annotType = (Class<T>) (Class) annot.annotationType();
    }

    public abstract ReflectionSubject getSubject();

    /**
     * Example: an annotation type hash of 1 and a subject hash of -1 give 0x1FFFFFFFF. The mask
     * stops a negative subject hash from sign-extending over the high 32 bits.
     */
    public final long key() {
        if (key == 0) {
            long val = annotType.hashCode();
            val = val << 32;
            key = val | (subjectInfo.hashCode() & 0xffffffffl);
        }
        return key;
    }

    /**
     * Later calls return the first BindInfo and ignore their bind argument.
     */
    public BindInfo getBindInfo(Bind bind) {
        if (bindInfo == null) {
            bindInfo = new BindInfo(typeInfo, bind, this);
        }
        return bindInfo;
    }
}
