package com.belvodor.csb.preview

import com.belvodor.csb.settings.utils.SettingDslInterface
import com.belvodor.csb.settings.utils.SettingToken

/**
 * Builds the CodeBlock from id and scope, then registers it; an empty scope leaves builder
 * defaults.
 */
fun SettingDslInterface.createCodeBlock(id: String, scope: CodeBlock.CodeBlockBuilderScope.() -> Unit = {}): SettingToken<CodeBlock> = register(CodeBlock.Builder(id, scope).create())
