/*
 * Groups LackCommit shortage entries under one community ID, in a list that starts empty and
 * mutable.
 */
package com.bratatro.ehugroup.data.model

data class LakeCommitBody(
    var communityId: Int = 0, // 社区ID
    var goodsLackCommits: MutableList<LackCommit> = mutableListOf()
) {

}
