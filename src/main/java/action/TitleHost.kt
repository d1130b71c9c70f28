package action

/**
 * A screen part that shows a title.
 */
interface TitleHost
