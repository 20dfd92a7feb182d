// Stand-in for Brigadier's com.mojang.brigadier.exceptions.BuiltInExceptionProvider / BuiltInExceptions (no Brigadier jar is served here).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** The built-in parse/dispatch errors, with vanilla Minecraft's English texts. */
public class BuiltInExceptionProvider {
    private static SimpleCommandExceptionType simple(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }

    private static DynamicCommandExceptionType dynamic(String prefix, String suffix) {
        return new DynamicCommandExceptionType(o -> new LiteralMessage(prefix + o + suffix));
    }

    private final DynamicCommandExceptionType literalIncorrect = dynamic("Expected literal ", "");
    private final SimpleCommandExceptionType readerExpectedEndOfQuote = simple("Unclosed quoted string");
    /**
     * Brigadier's own message has no backslash and shows the character alone, while this one
     * follows the vanilla wording.
     */
    private final DynamicCommandExceptionType readerInvalidEscape = dynamic("Invalid escape sequence '\\", "' in quoted string");
    private final DynamicCommandExceptionType readerInvalidInt = dynamic("Invalid integer '", "'");
    private final SimpleCommandExceptionType readerExpectedInt = simple("Expected integer");
    private final DynamicCommandExceptionType readerInvalidDouble = dynamic("Invalid double '", "'");
    private final SimpleCommandExceptionType readerExpectedDouble = simple("Expected double");
    private final DynamicCommandExceptionType readerExpectedSymbol = dynamic("Expected '", "'");
    /**
     * Brigadier's stock text for this is just Unknown command.
     */
    private final SimpleCommandExceptionType dispatcherUnknownCommand = simple("Unknown or incomplete command, see below for error");
    private final SimpleCommandExceptionType dispatcherUnknownArgument = simple("Incorrect argument for command");
    private final SimpleCommandExceptionType dispatcherExpectedArgumentSeparator = simple("Expected whitespace to end one argument, but found trailing data");

    public DynamicCommandExceptionType literalIncorrect() { return literalIncorrect; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return readerExpectedEndOfQuote; }
    public DynamicCommandExceptionType readerInvalidEscape() { return readerInvalidEscape; }
    public DynamicCommandExceptionType readerInvalidInt() { return readerInvalidInt; }
    public SimpleCommandExceptionType readerExpectedInt() { return readerExpectedInt; }
    public DynamicCommandExceptionType readerInvalidDouble() { return readerInvalidDouble; }
    public SimpleCommandExceptionType readerExpectedDouble() { return readerExpectedDouble; }
    public DynamicCommandExceptionType readerExpectedSymbol() { return readerExpectedSymbol; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return dispatcherUnknownCommand; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return dispatcherUnknownArgument; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return dispatcherExpectedArgumentSeparator; }
}
