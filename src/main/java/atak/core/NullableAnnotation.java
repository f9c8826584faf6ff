package atak.core;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A nullness annotation of the decompiled sources; it has no behaviour. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NullableAnnotation {
}
