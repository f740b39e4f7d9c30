/*
 * Immutable holder grouping tool, toxic and style lists with a two-level string-keyed name lookup.
 */
package ir.rallazo.app.data

data class ToolsData(
    val tools: List<ToolInfo>,
    val toxic: List<ToxicItem>,
    val names: Map<String, Map<String, List<String>>>,
    val styles: List<Pair<String, String>>
)
