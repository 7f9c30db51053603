/*
 * Holds a bid request that Moshi converts to and from JSON under the keys given in the @Json
 * annotations, with every field nullable so any part can be absent. Callers pick a field by
 * NodeType or SetFieldType and pass extra data to the matching mergeWith, which folds it into what
 * the request already holds instead of replacing it. Map fields are deep-merged through mergeNodes
 * and string-set fields are unioned through the private mergeWith, and both write the result back
 * to the property.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@Keep
@JsonClass(generateAdapter = true)
data class RtbRequest(

    var id: String? = null,

    var test: Int? = null,

    @Json(name = "tmax")
    var maxExchangeTimeMillis: Int? = null,

    var app: Map<String, Any>? = null,

    var device: MutableMap<String, Any>? = null,

    @Json(name = "ext")
    var extension: MutableMap<String, Any>? = null,

    @Json(name = "imp")
    var impressions: List<Impression>? = null,

    var user: Map<String, Any>? = null,

    @Json(name = "regs")
    var regulations: MutableMap<String, Any>? = null,

    var source: Map<String, Any>? = null,

    @Json(name = "site")
    var site: MutableMap<String, Any>? = null,

    @Json(name = "at")
    var auctionType: Int? = null,

    @Json(name = "wseat")
    var seatsWhiteList: Set<String>? = null,

    @Json(name = "bseat")
    var seatsBlackList: Set<String>? = null,

    @Json(name = "allimps")
    var allImpressions: Int? = null,

    @Json(name = "cur")
    var allowedCurrencies: Set<String>? = null,

    @Json(name = "wlang")
    var languageWhiteList: Set<String>? = null,

    @Json(name = "bcat")
    var blockedCategories: Set<String>? = null,

    @Json(name = "badv")
    var blockedAdvertisersByDomain: Set<String>? = null,

    @Json(name = "bapp")
    var blockedApplications: Set<String>? = null

) {

    /**
     * Unions both sets, treating null as empty, so {"a"} with {"a","b"} gives {"a","b"}; when both
     * are null or empty the result is null rather than an empty set, keeping the field unset.
     */
    private fun mergeWith(current: Set<String>?, otherSet: Set<String>?): Set<String>? {
        val set = mutableSetOf<String>()
        set.addAll(current.orEmpty())
        set.addAll(otherSet.orEmpty())
        // toSet hands back a separate read-only set, so later merges never modify a set returned
        // earlier.
        return set.ifEmpty { null }?.toSet()
    }

    // Deep-merges newNode into node: nested maps are merged recursively, other values overwrite.
    private fun mergeNodes(incomingNode: MutableMap<String, Any>?, newNode: Map<String, Any>?): MutableMap<String, Any>? {
        var node = incomingNode
        // A null or empty target gets a fresh map only when there is something to add; with
        // nothing to add the target, null or empty, is returned as it came. Otherwise entries are
        // written into incomingNode itself, so callers pass a copy.
        if (node.isNullOrEmpty() && !newNode.isNullOrEmpty()) {
            node = mutableMapOf()
        }

        newNode?.forEach { item ->
            if (item.value is Map<*, *>) {
                // A nested map is merged into a copy of the existing child, or into an empty map
                // when the key is missing or holds a non-map value, so {"geo":{"lat":1}} merged
                // with {"geo":{"lon":2}} gives {"geo":{"lat":1,"lon":2}}.
                val obj = node?.get(item.key)
                val nodeChild: MutableMap<String, Any> = (obj as? Map<String, Any>).orEmpty().toMutableMap()
                val newChild: Map<String, Any> = (item.value as? Map<String, Any>).orEmpty()
                // The recursive call starts from the non-null nodeChild, so it never returns null
                // here.
                node?.put(item.key, mergeNodes(nodeChild, newChild)!!)
            } else {
                // A scalar or list value replaces whatever the key held, including a nested map.
                node?.put(item.key, item.value)
            }
        }

        return node
    }

    /**
     * Each branch copies the current field before merging so the map the field held is not
     * modified in place, then stores a fresh mutable copy of the result; a null or empty newNode
     * leaves the field's content as it was.
     */
    internal fun mergeWith(type: NodeType, newNode: Map<String, Any>?) {
        when (type) {
            NodeType.APP -> {
                this.app = mergeNodes(this.app?.toMutableMap(), newNode)?.toMutableMap()
            }
            NodeType.USER -> {
                this.user = mergeNodes(this.user?.toMutableMap(), newNode)?.toMutableMap()
            }
            NodeType.SITE -> {
                this.site = mergeNodes(this.site?.toMutableMap(), newNode)?.toMutableMap()
            }
            NodeType.SOURCE -> {
                this.source = mergeNodes(this.source?.toMutableMap(), newNode)?.toMutableMap()
            }
            NodeType.DEVICE -> {
                this.device = mergeNodes(this.device?.toMutableMap(), newNode)?.toMutableMap()
            }
            NodeType.REGULATIONS -> {
                this.regulations = mergeNodes(this.regulations?.toMutableMap(), newNode)?.toMutableMap()
            }
            NodeType.EXTENSION -> {
                this.extension = mergeNodes(this.extension?.toMutableMap(), newNode)?.toMutableMap()
            }
        }
    }

    /**
     * Each branch replaces the chosen set with the union of its current value and newNode.
     */
    internal fun mergeWith(type: SetFieldType, newNode: Set<String>?) {
        when (type) {
            SetFieldType.SEATS_WHITE_LIST -> {
                this.seatsWhiteList = mergeWith(this.seatsWhiteList, newNode)
            }
            SetFieldType.SEATS_BLACK_LIST -> {
                this.seatsBlackList = mergeWith(this.seatsBlackList, newNode)
            }
            SetFieldType.ALLOWED_CURRENCIES -> {
                this.allowedCurrencies = mergeWith(this.allowedCurrencies, newNode)
            }
            SetFieldType.LANGUAGE_WHITE_LIST -> {
                this.languageWhiteList = mergeWith(this.languageWhiteList, newNode)
            }
            SetFieldType.BLOCKED_CATEGORIES -> {
                this.blockedCategories = mergeWith(this.blockedCategories, newNode)
            }
            SetFieldType.BLOCKED_ADVERTISERS_BY_DOMAIN -> {
                this.blockedAdvertisersByDomain = mergeWith(this.blockedAdvertisersByDomain, newNode)
            }
            SetFieldType.BLOCKED_APPLICATIONS -> {
                this.blockedApplications = mergeWith(this.blockedApplications, newNode)
            }
        }
    }
}
