package app;

import arc.shell.ExUnknownCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/*
 * This is a wrapper for the Basic Commands map, this wrapper prevents users from trying to add
 * or replace existing commands, by forcing a explicit error instead of silently overwriting an
 * existing command.
 */
public class CompletionRoot
{
  /**
   * Test to see if a match exists for the particular command passed into the function
   * and if it does then it returns that command for use, otherwise it throws.
   */
  public CommandNode require(String command)
  {
    // Lookup is exact and case-sensitive. A null command makes the TreeMap throw
    // NullPointerException.
    CommandNode node = (CommandNode)commands.get(command);
    if (node == null)
    {
      throw new ExUnknownCommand(command);
    }
    return node;
  }

  /**
   * Used to find a command that hopefully we already have a match for.  If we do then the
   * command is returned, if we do not 'null' is returned.
   */
  public CommandNode find(String command)
  {
    return (CommandNode)commands.get(command);
  }

  /**
   * Add command name to CommandNode mapping.
   */
  public void add(String command,CommandNode node)
  {
    // Duplicates are rejected instead of silently replacing the existing node.
    if (commands.containsKey(command))
      throw new RuntimeException(String.format("Duplicate command '%s'.",command));
    commands.put(command,node);
  }

  /**
   * Bulk add of commands and CommandNodes.
   */
  public void addAll(Map map)
  {
    Set entries = map.entrySet();
    Iterator i = entries.iterator();
    while(i.hasNext())
    {
      Map.Entry entry = (Map.Entry)i.next();
      String command      = (String)entry.getKey();
      CommandNode node    = (CommandNode)entry.getValue();
      // addAll stops at the first duplicate. Entries added before it stay registered.
      add(command,node);
    }
  }

  /**
   * Return the defined command names as a collection.
   */
  public Collection names()
  {
    // The copy is in sorted name order and does not change with later additions.
    return new ArrayList(commands.keySet());
  }

  /**
   * Return the defined commands as a map.
   */
  public Map asMap()
  {
    // A read-only view: callers cannot modify it, but it shows later additions.
    return Collections.unmodifiableMap(commands);
  }

  /**
   * Our basic command table.
   */
  final Map commands = new TreeMap();
}
