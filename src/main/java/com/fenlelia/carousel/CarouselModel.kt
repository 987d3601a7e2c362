package com.fenlelia.carousel

/**
 * Base of the models shown in a Carousel (PlanDTO). It declares no fields, so Gson writes and reads
 * only the subclass's own fields.
 */
open class CarouselModel
