package annotations

/** Marks a declaration as made by a tool; it has no effect at run time. */
@Retention(AnnotationRetention.SOURCE)
annotation class GeneratedAnnotation
