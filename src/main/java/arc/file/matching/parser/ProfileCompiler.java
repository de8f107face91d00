/*
 * Parses construct-profile text into a Profile tree of Construct objects with per-construct
 * metadata, archive, type, consume and consumer-service settings, by recursive descent over tokens
 * from a TokenManager reading a CharStream. parseProfile drives the descent; each parse method
 * peeks with nextKind, branches on the kind and calls consume to accept tokens, while
 * parseAlternatives and parseConcatenation use a bounded two-token scan to decide whether an
 * operator continues the expression. Instances carry mutable per-parse state and are recycled
 * through a static pool, so parse takes one with acquire and returns it with release. On a
 * mismatch, consume combines the choice points passed at the current token, their first-set masks
 * and replayed lookaheads into expected-token lists, and parseReader turns that into an
 * ExSyntaxError with line and column.
 */
package arc.file.matching.parser;

import app.AllOfConstruct;
import app.AllOfMatch;
import app.AnyOfConstruct;
import app.BaseNameGroup;
import app.ByteSequenceMatcher;
import app.CharStream;
import app.ChildTypeConstruct;
import app.Construct;
import app.DescendantsConstruct;
import app.DirectoryMatch;
import app.ExactFileMatcher;
import app.ExactNameMatch;
import app.ExtensionMatcher;
import app.FileConstruct;
import app.FileMatch;
import app.ExactNameMatcher;
import app.LoggingConsumer;
import app.MetadataLoader;
import app.MetadataNameParser;
import app.NamedReference;
import app.NotMatch;
import app.NumericMatcher;
import app.ParserTokens;
import app.PathPatternMatcher;
import app.PatternXmlLoader;
import app.Profile;
import app.RegexNameMatch;
import app.RegexNameMatcher;
import app.SiblingNameMatch;
import app.SingleXmlLoader;
import app.Token;
import app.TokenManager;
import app.TreeNode;
import app.XmlContainsMatch;
import app.StylesheetMetadataTransformer;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConsumerService;
import arc.file.matching.metadata.MetadataFormatParserFactory;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Implements ParserTokens for the token constants; all parse state lives in instance fields, so
 * one instance serves one parse at a time and is handed out by acquire and taken back by release.
 */
public final class ProfileCompiler implements ParserTokens {

	/** Marks a logical type that was explicitly set to none; compared by reference. */
	private static String emptyString = new String();

	/**
	 * Idle compilers for reuse; a raw Stack touched only inside the synchronized acquire and
	 * release, so a popped compiler belongs to its caller until release pushes it back.
	 */
	private static Stack pool = new Stack();

	/**
	 * Builds a new compiler when the pool is empty; otherwise reuses one and resets every piece of
	 * per-parse state the constructor sets, so no token chain, cached kind, generation or
	 * lookahead record carries over from the previous parse.
	 */
	private static synchronized ProfileCompiler acquire(Reader r) {
		if (pool.isEmpty())
			return new ProfileCompiler(r);
		else {
			ProfileCompiler c = (ProfileCompiler) pool.pop();
			c.charStream.reInit(r, 1, 1, 4096);
			c.tokenSource.reInit(c.charStream);
			c.token = new Token();
			// -1 means no next-token kind is cached; every peek site checks it before calling
			// nextKind.
			c.cachedKind = -1;
			c.generation = 0;
			// 75 is the length of choiceGenerations; generation starts at 0 and only grows, so -1
			// never equals it and no stale choice point feeds the expected-token list.
			for (int i = 0; i < 75; i++) c.choiceGenerations[i] = -1;
			// Fresh nodes drop the parent chains of lookahead records kept from the last parse.
			for (int i = 0; i < c.lookaheads.length; i++) c.lookaheads[i] = new TreeNode();
			return c;
		}
	}

	/**
	 * Reached from parseReader's finally block, so the compiler returns to the pool after both
	 * success and error; it still references tokens of the old input until the next acquire resets
	 * them.
	 */
	private static synchronized void release(ProfileCompiler c) {
		pool.push(c);
	}

	/**
	 * Parse a construct profile from the given reader.
	 */
	public static Profile parse(Reader r) throws ExSyntaxError {
		// Passes a null system id; parseReader does not otherwise use that argument.
		return parseReader(r, null);
	}

	private static Profile parseReader(Reader r, String systemID) throws ExSyntaxError {
		ProfileCompiler c = ProfileCompiler.acquire(new BufferedReader(r));
		try {
			Profile result = c.parseProfile();
			// After the outermost profile closes, kind 0 must follow, so any tokens after the
			// closing 57 make the parse fail.
			c.consume(0);
			return result;
		}
		catch (ParseException e) {
			// When the exception carries no current token, as with one built only from a message,
			// only that message is reported with line -1.
			if (e.currentToken == null)
				throw new ExSyntaxError(null, -1, e.getMessage());
			// currentToken is the last token that matched, because consume restores it before
			// throwing; its next is the offending token whose image, line and column are reported.
			String msg = "Found \"" + e.currentToken.next.image + "\"";
			throw new ExSyntaxError(null, e.currentToken.next.beginLine, e.currentToken.next.beginColumn, expectedTokenStrings(e), msg);
		}
		finally {
			ProfileCompiler.release(c);
		}
	}

	/**
	 * Extracts the expected token sequences from the parse error 
	 * in a human readable form.
	 */
	private static Vector expectedTokenStrings(ParseException e) {
		// Each expected sequence is rendered as its token images joined by spaces, with "..."
		// appended unless the sequence ends in kind 0; for example the sequence {39, 57} yields
		// the image of 39, the image of 57 and then "...".
		Vector result = new Vector(e.expectedTokenSequences.length);
		for (int i = 0; i < e.expectedTokenSequences.length; i++) {
			String sequence = "";
			for (int j = 0; j < e.expectedTokenSequences[i].length; j++)
				sequence = sequence + e.tokenImage[e.expectedTokenSequences[i][j]] + " ";
			if (e.expectedTokenSequences[i][e.expectedTokenSequences[i].length - 1] != 0)
				sequence = sequence + "...";
			result.add(sequence);
		}
		return result;
	}

	/**
	 * Maps one lowercase hex digit to 0 through 15; its only caller lowercases the text first, and
	 * any other character yields 0.
	 */
	private static byte hexValue(char ch) {
		switch (ch) {
			case '0': return 0;
			case '1': return 1;
			case '2': return 2;
			case '3': return 3;
			case '4': return 4;
			case '5': return 5;
			case '6': return 6;
			case '7': return 7;
			case '8': return 8;
			case '9': return 9;
			case 'a': return 10;
			case 'b': return 11;
			case 'c': return 12;
			case 'd': return 13;
			case 'e': return 14;
			case 'f': return 15;
		}
		return 0;
	}

	/**
	 * Reads 56, a name and 39, then nested 56 sub-profiles by recursion, then 19 construct
	 * definitions, then 57. Sub-profiles must all precede constructs because the first loop ends
	 * at the first token that is not 56.
	 */
	private Profile parseProfile() throws ParseException {
		Vector constructs = new Vector();
		Vector subProfiles = new Vector();
		consume(56);
		String name = parseName();
		consume(39);

		loop_1:
		while (true) {
			// cachedKind holds the peeked kind once nextKind has run; consume resets it to -1, so
			// the first peek after each consume fetches again.
			int kind = cachedKind == -1 ? nextKind() : cachedKind;
			switch (kind) {
				case 56:
					Profile subProfile = parseProfile();
					subProfiles.add(subProfile);
					break;
				default:
					// Storing the current generation marks this choice point as passed at this
					// token; if the next consume fails, its first-set mask adds the tokens that
					// could have continued here to the expected list. Every other default branch
					// below does the same for its own slot.
					choiceGenerations[0] = generation;
					break loop_1;
			}
		}

		loop_2:
		while (true) {
			int kind = cachedKind == -1 ? nextKind() : cachedKind;
			switch (kind) {
				case 19: {
					ConstructMetadata metadata = null;
					String logicalType = null;
					String encapsulationType = null;
					Boolean consumes = null;
					Boolean archive = null;
					Number level = null;
					ConsumerService service = null;
					consume(19);
					String constructName = parseName();
					consume(39);
					// An optional 49 between 44 and 39 wraps the whole match body in a NotMatch.
					boolean negate = false;
					consume(44);
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 49:
							consume(49);
							negate = true;
							break;
						default:
							choiceGenerations[10] = generation;
					}
					consume(39);
					// The body between 39 and 57 is a single alternatives expression.
					Construct match = parseAlternatives();
					consume(57);
					Construct c;
					if (negate)
						c = new NotMatch(match);
					else
						c = match;
					// A 64 66 56 name clause turns the construct into a switch to another profile:
					// the match is wrapped in an AllOfMatch naming that profile and consumes is
					// forced to false. The metadata, archive, type, consume and service clauses
					// are only parsed in the default branch, so they cannot follow it.
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 64: {
							consume(64);
							consume(66);
							consume(56);
							String profileName = parseName();
							AllOfMatch switchMatch = new AllOfMatch(null, null, profileName);
							switchMatch.constructs = new Vector(1);
							switchMatch.constructs.add(c);
							consumes = Boolean.FALSE;
							c = switchMatch;
							break;
						}
						default:
							choiceGenerations[9] = generation;
							// The optional clauses come in fixed order, each at most once: 45
							// metadata, 27 archive, 42 logical type, 28 encapsulation, 20 consume,
							// 73 service. A clause out of order is not recognised and the
							// construct's closing 57 fails.
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 45:
									metadata = parseMetadata();
									break;
								default:
									choiceGenerations[2] = generation;
							}
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 27:
									consume(27);
									consume(14);
									consume(13);
									archive = Boolean.TRUE;
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 40:
											consume(40);
											level = parseLong();
											break;
										default:
											choiceGenerations[3] = generation;
									}
									break;
								default:
									choiceGenerations[4] = generation;
							}
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 42: {
									consume(42);
									consume(68);
									String type;
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 8:
											type = parseString();
											break;
										case 28:
											consume(28);
											consume(68);
											// 42 followed by 28 68 stores the emptyString
											// sentinel; it counts as a logical type for the
											// consume check and is turned into null when assigned
											// to the construct.
											type = emptyString;
											break;
										default:
											choiceGenerations[68] = generation;
											// consume(-1) forces the failure path so the expected
											// tokens are collected into the thrown exception.
											consume(-1);
											throw new ParseException();
									}
									logicalType = type;
									break;
								}
								default:
									choiceGenerations[5] = generation;
							}
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 28:
									consume(28);
									consume(68);
									encapsulationType = parseString();
									break;
								default:
									choiceGenerations[6] = generation;
							}
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 20: {
									boolean value;
									consume(20);
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 48:
											consume(48);
											value = false;
											break;
										case 72:
											consume(72);
											value = true;
											break;
										default:
											choiceGenerations[69] = generation;
											consume(-1);
											throw new ParseException();
									}
									consumes = value;
									break;
								}
								default:
									choiceGenerations[7] = generation;
							}
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 73:
									service = parseConsumerService();
									break;
								default:
									choiceGenerations[8] = generation;
							}
							break;
					}
					consume(57);
					c.name = constructName;
					// Checked only after the closing 57 so the message can name the construct; the
					// switch branch leaves logicalType null but sets consumes to false, so it
					// passes this check.
					if (consumes != null && consumes.booleanValue() && logicalType == null)
						throw new ParseException("construct: " + constructName + ": " + "A logical type must be specified if consume is set to 'yes'");
					// Reference comparison against the sentinel: a 42 string that happens to be
					// empty is a different object and is kept.
					c.logicalType = logicalType == emptyString ? null : logicalType;
					c.encapsulationType = encapsulationType;
					c.consume = consumes;
					c.service = service;
					c.metadata = metadata;
					// A 27 clause without a number gives archiveLevel 0; without the clause archiveLevel
					// is not touched.
					if (archive != null && archive.booleanValue())
						if (level == null)
							c.archiveLevel = 0;
						else
							c.archiveLevel = level.intValue();
					// Constructs are kept in source order, after any sub-profiles were parsed.
					constructs.add(c);
					break;
				}
				default:
					choiceGenerations[1] = generation;
					break loop_2;
			}
		}
		consume(57);
		return new Profile(name, null, subProfiles, constructs);
	}

	/**
	 * Parses 45 39 ... 57 into a ConstructMetadata that is enabled whenever the block is present.
	 * Its sections are optional and come in fixed order, each at most once: 46 26 merge flag, 31
	 * 47 pattern loader, 22 loader, 41 single loaders, 67 transformers.
	 */
	private ConstructMetadata parseMetadata() throws ParseException {
		consume(45);
		ConstructMetadata cm = new ConstructMetadata();
		cm.enabled = true;
		consume(39);
		switch (cachedKind == -1 ? nextKind() : cachedKind) {
			case 46:
				consume(46);
				consume(26);
				cm.mergeDocuments = true;
				break;
			default:
				choiceGenerations[11] = generation;
		}

		switch (cachedKind == -1 ? nextKind() : cachedKind) {
			case 31: {
				consume(31);
				consume(47);
				PatternXmlLoader pl = new PatternXmlLoader();
				consume(39);

				// At least one 55 entry is required; peeking 55 after an entry continues the loop,
				// and any other kind ends it.
				loop_3:
				while (true) {
					consume(55);
					String p_ = parseString();
					boolean b_ = false;
					boolean c_ = false;
					consume(39);
					consume(62);
					MetadataFormatParserFactory.Format fm;
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 63:
							consume(63);
							fm = MetadataFormatParserFactory.Format.SHELL;
							break;
						case 71:
							consume(71);
							fm = MetadataFormatParserFactory.Format.XML;
							break;
						default:
							choiceGenerations[12] = generation;
							consume(-1);
							throw new ParseException();
					}
					String t_ = parseString();
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 18:
							consume(18);
							consume(61);
							b_ = true;
							break;
						default:
							choiceGenerations[13] = generation;
					}
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 38:
							consume(38);
							consume(68);
							c_ = true;
							break;
						default:
							choiceGenerations[14] = generation;
					}
					consume(57);
					// b_ and c_ come from the optional 18 61 and 38 68 suffixes and stay false
					// when those are absent.
					MetadataNameParser nmp = new MetadataNameParser(p_, t_, fm, b_, c_);
					if (pl.patterns == null) pl.patterns = new ArrayList();
					pl.patterns.add(nmp);
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 55:
							break;
						default:
							choiceGenerations[15] = generation;
							break loop_3;
					}
				}
				consume(57);
				// The pattern loader is registered only after all of its entries are read.
				cm.addFilter(pl);
				break;
			}
			default:
				choiceGenerations[16] = generation;
		}

		switch (cachedKind == -1 ? nextKind() : cachedKind) {
			case 22: {
				consume(22);
				MetadataLoader ml = new MetadataLoader();
				consume(39);
				// Inside 22 the order is fixed: optional 23, optional 60, then all 30 entries,
				// then 47, then 55, then 54. Each loop ends on the first token of another kind, so
				// entries cannot be interleaved across groups.
				switch (cachedKind == -1 ? nextKind() : cachedKind) {
					case 23:
						consume(23);
						ml.autoStart = true;
						break;
					default:
						choiceGenerations[17] = generation;
				}
				switch (cachedKind == -1 ? nextKind() : cachedKind) {
					case 60: {
						consume(60);
						boolean b_ = false;
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 39:
								consume(39);
								switch (cachedKind == -1 ? nextKind() : cachedKind) {
									case 38:
										consume(38);
										consume(68);
										b_ = true;
										break;
									default:
										choiceGenerations[18] = generation;
								}
								consume(57);
								break;
							default:
								choiceGenerations[19] = generation;
						}
						// Without a 39 option block after 60, the exact file matcher receives
						// false.
						ml.addLoader(new ExactFileMatcher(b_, (byte) 0));
						break;
					}
					default:
						choiceGenerations[20] = generation;
				}

				loop_4:
				while (true) {
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 30: {
							consume(30);
							String e_ = parseString();
							boolean c_ = false;
							// n_ stays 0 without a 24 clause; parseLong yields a Long that
							// intValue narrows to its low 32 bits, so 4294967297 becomes 1.
							Number n_ = 0;
							boolean m_ = false;
							boolean f_ = false;
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 39:
									consume(39);
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 41:
											consume(41);
											c_ = true;
											break;
										default:
											choiceGenerations[22] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 24:
											consume(24);
											n_ = parseLong();
											break;
										default:
											choiceGenerations[23] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 18:
											consume(18);
											consume(61);
											m_ = true;
											break;
										default:
											choiceGenerations[24] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 38:
											consume(38);
											consume(68);
											f_ = true;
											break;
										default:
											choiceGenerations[25] = generation;
									}
									consume(57);
									break;
								default:
									choiceGenerations[26] = generation;
							}
							// c_, m_ and f_ come from the optional 41, 18 61 and 38 68 clauses, in
							// that order inside the block.
							ml.addLoader(new SiblingNameMatch(e_, c_, m_, n_.intValue(), f_));
							break;
						}
						default:
							choiceGenerations[21] = generation;
							break loop_4;
					}
				}

				loop_5:
				while (true) {
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 47: {
							consume(47);
							String p_ = parseString();
							Number n_ = 0;
							boolean c_ = false;
							boolean f_ = false;
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 39:
									consume(39);
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 24:
											consume(24);
											n_ = parseLong();
											break;
										default:
											choiceGenerations[28] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 18:
											consume(18);
											consume(61);
											c_ = true;
											break;
										default:
											choiceGenerations[29] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 38:
											consume(38);
											consume(68);
											f_ = true;
											break;
										default:
											choiceGenerations[30] = generation;
									}
									consume(57);
									break;
								default:
									choiceGenerations[31] = generation;
							}
							// The 47, 55 and 54 groups repeat the 30 group's option layout: 24
							// count, 18 61 flag and 38 68 flag, with a leading 59 only in the 54
							// group.
							ml.addLoader(new ExactNameMatcher(p_, c_, n_.intValue(), f_));
							break;
						}
						default:
							choiceGenerations[27] = generation;
							break loop_5;
					}
				}

				loop_6:
				while (true) {
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 55: {
							consume(55);
							String p_ = parseString();
							Number n_ = 0;
							boolean c_ = false;
							boolean f_ = false;
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 39:
									consume(39);
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 24:
											consume(24);
											n_ = parseLong();
											break;
										default:
											choiceGenerations[33] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 18:
											consume(18);
											consume(61);
											c_ = true;
											break;
										default:
											choiceGenerations[34] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 38:
											consume(38);
											consume(68);
											f_ = true;
											break;
										default:
											choiceGenerations[35] = generation;
									}
									consume(57);
									break;
								default:
									choiceGenerations[36] = generation;
							}
							ml.addLoader(new RegexNameMatcher(p_, c_, n_.intValue(), f_));
							break;
						}
						default:
							choiceGenerations[32] = generation;
							break loop_6;
					}
				}

				loop_7:
				while (true) {
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 54: {
							consume(54);
							String p_ = parseString();
							Number n_ = 0;
							boolean d_ = false;
							boolean f_ = false;
							boolean c_ = false;
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 39:
									consume(39);
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 59:
											consume(59);
											c_ = true;
											break;
										default:
											choiceGenerations[38] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 24:
											consume(24);
											n_ = parseLong();
											break;
										default:
											choiceGenerations[39] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 18:
											consume(18);
											consume(61);
											d_ = true;
											break;
										default:
											choiceGenerations[40] = generation;
									}
									switch (cachedKind == -1 ? nextKind() : cachedKind) {
										case 38:
											consume(38);
											consume(68);
											f_ = true;
											break;
										default:
											choiceGenerations[41] = generation;
									}
									consume(57);
									break;
								default:
									choiceGenerations[42] = generation;
							}
							// c_ is set by the leading 59 and d_ by 18 61; note the argument order
							// differs from the parse order.
							ml.addLoader(new PathPatternMatcher(p_, c_, d_, n_.intValue(), f_));
							break;
						}
						default:
							choiceGenerations[37] = generation;
							break loop_7;
					}
				}
				consume(57);
				cm.addFilter(ml);
				break;
			}
			default:
				choiceGenerations[43] = generation;
		}

		switch (cachedKind == -1 ? nextKind() : cachedKind) {
			case 41: {
				consume(41);
				consume(39);

				// Requires at least one entry and continues while the next token is 63 or 71; each
				// entry adds its SingleXmlLoader straight to the filters.
				loop_8:
				while (true) {
					MetadataFormatParserFactory.Format f_;
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 63:
							consume(63);
							f_ = MetadataFormatParserFactory.Format.SHELL;
							break;
						case 71:
							consume(71);
							f_ = MetadataFormatParserFactory.Format.XML;
							break;
						default:
							choiceGenerations[44] = generation;
							consume(-1);
							throw new ParseException();
					}
					String p_ = parseString();
					boolean b_ = false;
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 39:
							consume(39);
							// The option block here holds exactly 38 68; an empty 39 57 block is
							// rejected.
							consume(38);
							consume(68);
							b_ = true;
							consume(57);
							break;
						default:
							choiceGenerations[45] = generation;
					}
					cm.addFilter(new SingleXmlLoader(p_, f_, b_));
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 63:
						case 71:
							break;
						default:
							choiceGenerations[46] = generation;
							break loop_8;
					}
				}
				consume(57);
				break;
			}
			default:
				choiceGenerations[47] = generation;
		}

		switch (cachedKind == -1 ? nextKind() : cachedKind) {
			case 67: {
				consume(67);
				consume(39);

				loop_9:
				while (true) {
					// Each entry gathers one or more strings separated by 52, and all of them
					// share the single transformer built below.
					List names = new ArrayList();
					consume(71);
					consume(21);
					names.add(parseString());

					loop_10:
					while (true) {
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 52:
								consume(52);
								names.add(parseString());
								break;
							default:
								choiceGenerations[48] = generation;
								break loop_10;
						}
					}
					consume(39);
					consume(70);
					String t_ = parseString();
					StylesheetMetadataTransformer xf = new StylesheetMetadataTransformer(names, t_);
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 37:
							consume(37);
							consume(53);
							// A trailing 37 53 creates the transformer disabled.
							xf.setEnabled(false);
							break;
						default:
							choiceGenerations[49] = generation;
					}
					consume(57);
					// The filter list is created on first use and transformers are appended after
					// any loaders added earlier in this block.
					if (cm.filters == null) cm.filters = new ArrayList();
					cm.filters.add(xf);
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 71:
							break;
						default:
							choiceGenerations[50] = generation;
							break loop_9;
					}
				}
				consume(57);
				break;
			}
			default:
				choiceGenerations[51] = generation;
		}
		consume(57);
		return cm;
	}

	/**
	 * Parses a concatenation, then, while a two-token lookahead sees 52 followed by a token that
	 * can start a primary, consumes 52 and recurses. The recursive call absorbs every later 52, so
	 * the loop adds at most one operand: x 52 y 52 z gives AnyOf[x, AnyOf[y, z]].
	 */
	private Construct parseAlternatives() throws ParseException {
		Construct a, b = null;
		Vector rs = new Vector();
		a = parseConcatenation();

		loop_11:
		do {
			// lookaheadSequence returns true when the scan succeeds, which here means 52 is
			// followed by a primary-start token.
			if (!lookaheadSequence(2)) break;
			consume(52);
			b = parseAlternatives();
			rs.add(b);
		} while (true);
		// With no 52 the concatenation is returned unwrapped rather than as a one-element
		// AnyOfConstruct.
		if (b == null) {
			return a;
		} else {
			rs.add(0, a);
			return new AnyOfConstruct(null, rs);
		}
	}

	/**
	 * Same shape for 12, but the right operand comes from parseAlternatives, so operators group to
	 * the right with no precedence: a 12 b 52 c gives AllOf[a, AnyOf[b, c]] and a 52 b 12 c gives
	 * AnyOf[a, AllOf[b, c]].
	 */
	private Construct parseConcatenation() throws ParseException {
		Construct a, b = null;
		Vector rs = new Vector();
		a = parsePrimary();

		loop_12:
		do {
			if (!lookaheadTerm(2)) break;
			consume(12);
			b = parseAlternatives();
			rs.add(b);
		} while (true);
		if (b == null) {
			return a;
		} else {
			rs.add(0, a);
			return new AllOfConstruct(null, rs);
		}
	}

	/**
	 * Dispatches on the next token: 19 is a name reference, 25 a child or descendant construct, 31
	 * a file test chosen by the following token, 33 a group, and 49 43 ... 58 the negation of
	 * exactly one primary.
	 */
	private Construct parsePrimary() throws ParseException {
		int kind = cachedKind == -1 ? nextKind() : cachedKind;
		switch (kind) {
			case 19: {
				consume(19);
				String a = parseName();
				return new NamedReference(null, a);
			}
			case 25: {
				FileConstruct fg;
				// k stays 3 when the string follows 21 directly; a 25 prefix makes it 2 and a 31
				// prefix makes it 1.
				int k = 3;
				consume(25);
				consume(21);
				switch (cachedKind == -1 ? nextKind() : cachedKind) {
					case 8:
					case 25:
					case 31: {
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 25:
							case 31:
								switch (cachedKind == -1 ? nextKind() : cachedKind) {
									case 25:
										consume(25);
										k = 2;
										break;
									case 31:
										consume(31);
										k = 1;
										break;
									default:
										choiceGenerations[65] = generation;
										consume(-1);
										throw new ParseException();
								}
								break;
							default:
								choiceGenerations[66] = generation;
						}
						String s = parseString();
						fg = new ChildTypeConstruct(null, k, s);
						break;
					}
					case 19: {
						consume(19);
						String a = parseName();
						// 25 21 19 name wraps a by-name reference in a DescendantsConstruct.
						fg = new DescendantsConstruct(null, new NamedReference(null, a));
						break;
					}
					default:
						choiceGenerations[67] = generation;
						consume(-1);
						throw new ParseException();
				}
				return fg;
			}
			case 31: {
				Construct r;
				consume(31);
				switch (cachedKind == -1 ? nextKind() : cachedKind) {
					case 21: {
						String s = null;
						byte[] bytes = null;
						String xml = null;
						// Without a range clause the byte search spans offsets 0 to
						// Long.MAX_VALUE.
						Number from = 0;
						Number to = Long.MAX_VALUE;
						consume(21);
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 17: {
								consume(17);
								// The kind-85 token image holds hex digits; each pair becomes one
								// byte, high digit first, so "4a" gives 4 << 4 | 10 = 74.
								Token t = consume(85);
								String hex = t.image;
								if (hex.length() % 2 != 0)
									throw new AssertionError("Hex string should have even number of digits. Found: " + hex);
								String lower = hex.toLowerCase();
								byte[] decoded = new byte[lower.length() / 2];
								int pos = 0;
								for (int i = 0; i < lower.length(); i += 2) {
									char high = lower.charAt(i);
									char low = lower.charAt(i + 1);
									decoded[pos++] = (byte) (hexValue(high) << 4 | hexValue(low));
								}
								bytes = decoded;
								break;
							}
							case 65:
								consume(65);
								s = parseString();
								break;
							case 71:
								consume(71);
								xml = parseString();
								break;
							default:
								choiceGenerations[56] = generation;
								consume(-1);
								throw new ParseException();
						}
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 15:
							case 16:
								switch (cachedKind == -1 ? nextKind() : cachedKind) {
									case 15:
										consume(15);
										from = parseLong();
										// A 15 clause sets a single offset and marks to as -1; a
										// 16 clause sets both ends, separated by 12.
										to = -1;
										break;
									case 16:
										consume(16);
										from = parseLong();
										consume(12);
										to = parseLong();
										break;
									default:
										choiceGenerations[57] = generation;
										consume(-1);
										throw new ParseException();
								}
								break;
							default:
								choiceGenerations[58] = generation;
						}
						// An XML string takes precedence; otherwise a null s means the hex branch
						// was taken and the decoded bytes are searched.
						if (xml != null)
							r = new XmlContainsMatch(null, xml);
						else if (s == null)
							r = new ByteSequenceMatcher(null, bytes, from.longValue(), to.longValue());
						else
							r = new ByteSequenceMatcher(null, s, from.longValue(), to.longValue());
						break;
					}
					case 24: {
						consume(24);
						int op;
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 79:
								consume(79);
								op = 1;
								break;
							case 80:
								consume(80);
								op = 3;
								break;
							case 81:
								consume(81);
								op = 2;
								break;
							case 82:
								consume(82);
								op = 5;
								break;
							case 83:
								consume(83);
								op = 4;
								break;
							default:
								choiceGenerations[60] = generation;
								consume(-1);
								throw new ParseException();
						}
						Number n = parseLong();
						// The parsed long is narrowed to int before reaching NumericMatcher,
						// together with the op code chosen above.
						r = new NumericMatcher(null, n.intValue(), op);
						break;
					}
					case 30: {
						consume(30);
						String s = parseString();
						r = new ExtensionMatcher(null, s);
						break;
					}
					case 36: {
						consume(36);
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 25:
								consume(25);
								r = new DirectoryMatch(null);
								break;
							case 31:
								consume(31);
								r = new FileMatch(null);
								break;
							default:
								choiceGenerations[59] = generation;
								consume(-1);
								throw new ParseException();
						}
						break;
					}
					case 47: {
						boolean ignoreCase = false;
						boolean regex = false;
						consume(47);
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 55:
								consume(55);
								regex = true;
								break;
							default:
								choiceGenerations[54] = generation;
						}
						switch (cachedKind == -1 ? nextKind() : cachedKind) {
							case 34:
								consume(34);
								consume(18);
								ignoreCase = true;
								break;
							default:
								choiceGenerations[55] = generation;
						}
						String s = parseString();
						// 55 selects the regex matcher and 34 18 sets ignoreCase; both kinds are
						// built with k 3, and the flag is assigned after construction.
						if (regex) {
							RegexNameMatch m = new RegexNameMatch(null, 3, s);
							m.ignoreCase = ignoreCase;
							r = m;
						} else {
							ExactNameMatch m = new ExactNameMatch(null, 3, s);
							m.ignoreCase = ignoreCase;
							r = m;
						}
						break;
					}
					default:
						choiceGenerations[53] = generation;
						consume(-1);
						throw new ParseException();
				}
				return r;
			}
			case 33:
				return parseGroup();
			case 49: {
				consume(49);
				consume(43);
				Construct a = parsePrimary();
				consume(58);
				return new NotMatch(a);
			}
			default:
				choiceGenerations[52] = generation;
				consume(-1);
				throw new ParseException();
		}
	}

	/**
	 * A group holds one or more primaries; 69 clears sameBaseName. Each member after the first is ordered
	 * unless preceded by 51.
	 */
	private Construct parseGroup() throws ParseException {
		// required starts true and is reset after every member, so a 51 affects only the primary
		// right after it; the first member's required flag is left as its constructor set it.
		Vector members = new Vector();
		boolean required = true;
		boolean sameBaseName = true;
		boolean ignoreCase = false;
		consume(33);
		switch (cachedKind == -1 ? nextKind() : cachedKind) {
			case 69:
				consume(69);
				sameBaseName = false;
				break;
			default:
				choiceGenerations[61] = generation;
		}
		switch (cachedKind == -1 ? nextKind() : cachedKind) {
			case 34:
				consume(34);
				consume(18);
				ignoreCase = true;
				break;
			default:
				choiceGenerations[62] = generation;
		}
		consume(39);
		members.add(parsePrimary());

		loop_13:
		while (true) {
			// The cases are the primary-start kinds plus 51, so the loop continues exactly while
			// another member follows.
			switch (cachedKind == -1 ? nextKind() : cachedKind) {
				case 19:
				case 25:
				case 31:
				case 33:
				case 49:
				case 51: {
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 51:
							consume(51);
							required = false;
							break;
						default:
							choiceGenerations[64] = generation;
					}
					Construct member = parsePrimary();
					member.required = required;
					members.add(member);
					required = true;
					break;
				}
				default:
					choiceGenerations[63] = generation;
					break loop_13;
			}
		}
		consume(57);
		// The last argument is the inverse of ignoreCase, true unless 34 18 appeared.
		return new BaseNameGroup(null, members, sameBaseName, !ignoreCase);
	}

	/**
	 * Returns the raw kind-84 token image, with no unescaping.
	 */
	private String parseName() throws ParseException {
		Token a = consume(84);
		return a.image;
	}

	/**
	 * Additions default to VALUE. additions stays null when no 76 clause appears.
	 */
	private ConsumerService parseConsumerService() throws ParseException {
		// Reads 73 39 74 and a service string, an optional 75 argument string, then zero or more
		// 76 additions, then 57.
		List additions = null;
		String arguments = null;
		consume(73);
		consume(39);
		consume(74);
		String service = parseString();
		switch (cachedKind == -1 ? nextKind() : cachedKind) {
			case 75:
				consume(75);
				arguments = parseString();
				break;
			default:
				choiceGenerations[70] = generation;
		}

		loop_14:
		while (true) {
			switch (cachedKind == -1 ? nextKind() : cachedKind) {
				case 76: {
					ConsumerService.Addition.As mode = ConsumerService.Addition.As.VALUE;
					String as = null;
					consume(76);
					String label = parseString();
					// An optional 71, 77 or 78 chooses the mode before the mandatory 15 target
					// string; 77 states the VALUE default explicitly.
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 71:
						case 77:
						case 78:
							switch (cachedKind == -1 ? nextKind() : cachedKind) {
								case 71:
									consume(71);
									mode = ConsumerService.Addition.As.XML;
									break;
								case 77:
									consume(77);
									mode = ConsumerService.Addition.As.VALUE;
									break;
								case 78:
									consume(78);
									mode = ConsumerService.Addition.As.ELEMENT;
									break;
								default:
									choiceGenerations[72] = generation;
									consume(-1);
									throw new ParseException();
							}
							break;
						default:
							choiceGenerations[73] = generation;
					}
					consume(15);
					String at = parseString();
					// An optional 14 string fills as, which stays null otherwise.
					switch (cachedKind == -1 ? nextKind() : cachedKind) {
						case 14:
							consume(14);
							as = parseString();
							break;
						default:
							choiceGenerations[74] = generation;
					}
					ConsumerService.Addition addition = new ConsumerService.Addition(label, at, as, mode);
					if (additions == null) additions = new ArrayList();
					additions.add(addition);
					break;
				}
				default:
					choiceGenerations[71] = generation;
					break loop_14;
			}
		}
		consume(57);
		return new ConsumerService(service, arguments, additions);
	}

	private String parseString() throws ParseException {
		Token t = consume(8);
		try
			{
			// Drops the first and last characters of the kind-8 image and unescapes the rest with
			// '"' as delimiter; any Throwable, runtime errors included, becomes a ParseException
			// carrying only its message.
			return LoggingConsumer.unescape(t.image.substring(1, t.image.length() - 1), '"');
			}
		catch(Throwable e)
			{
			throw new ParseException(e.getMessage());
			}
	}

	private Number parseLong() throws ParseException {
		Token t = consume(9);
		// An image outside long range makes Long.parseLong throw NumberFormatException, which is
		// not caught here or by parseReader.
		long n = Long.parseLong(t.image);
		return new Long(n);
	}

  /** Token manager. */
  private TokenManager tokenSource;
  /** Current token. */
  private Token token;
  /** Next token. */
  private Token nextToken;
  /** Kind of the next token, or -1 if it has not been fetched yet. */
  private int cachedKind;
  /** Character stream. */
  private CharStream charStream;

  /** Construct a parser with the given input stream. */
  private ProfileCompiler(Reader stream) {
    // Any per-parse state set here must also be reset in acquire, because pooled instances skip
    // this constructor.
    charStream = new CharStream(stream, 1, 1);
    tokenSource = new TokenManager(charStream);
    token = new Token();
    cachedKind = -1;
    generation = 0;
    for (int i = 0; i < 75; i++) choiceGenerations[i] = -1;
    for (int i = 0; i < lookaheads.length; i++) lookaheads[i] = new TreeNode();
  }

  /** Consume a token. */
  private final Token consume(int kind) throws ParseException {
	// Advances one token, reusing a token that a peek or lookahead already linked in. On a match
	// it increments generation, which identifies the token position for choice points and
	// lookahead records. On a mismatch it restores the previous token, gathers the expected kinds
	// and throws a ParseException.
	Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = tokenSource.getNextToken();
    cachedKind = -1;
    if (token.kind == kind) {
	  generation++;
      // Fires on the 101st match since the last reset and then restarts the count.
      if (++gcCounter > 100)
	  	{
	  	gcCounter = 0;
	  	for (int i = 0; i < lookaheads.length; i++) {
			for (TreeNode node = lookaheads[i]; node != null; node = node.parent) {
			   // Replay only uses records whose start lies beyond generation, so records behind it
			   // are dead and dropping their token lets the consumed chain be collected.
			   if (node.start < generation) node.value = null;
			}
		}
	  	}
      return token;
    }
    token = oldToken;
    expectedKind = kind;
    ProfileCompiler c = this;
    c.expansions.removeAllElements();
    // One flag per token kind 0 to 86; the kind the caller asked for is always included.
    boolean[] la1tokens = new boolean[87];
    for (int i = 0; i < 87; i++) {
      la1tokens[i] = false;
    }
    if (c.expectedKind >= 0) {
      la1tokens[c.expectedKind] = true;
      c.expectedKind = -1;
    }
    // A choice point whose stored generation equals the current one was passed at this very token,
    // so each bit set in its three 32-bit mask words marks kind j, 32 + j or 64 + j as acceptable
    // here.
    for (int i = 0; i < 75; i++) {
      if (c.choiceGenerations[i] == c.generation) {
        for (int j = 0; j < 32; j++) {
          if ((firstSetMasks0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((firstSetMasks1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
          if ((firstSetMasks2[i] & (1<<j)) != 0) {
            la1tokens[64+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 87; i++) {
      if (la1tokens[i]) {
        c.expansion = new int[1];
        c.expansion[0] = i;
        c.expansions.addElement(c.expansion);
      }
    }
      // Each flagged kind is already a one-token sequence; replaying the saved lookaheads adds
      // longer sequences, and addErrorToken(0, 0) flushes the last pending one.
      c.lastTokenCount = 0;
        c.scanLookaheads();
      c.addErrorToken( 0, 0);
    int[][] exptokseq = new int[c.expansions.size()][];
    for (int i = 0; i < c.expansions.size(); i++) {
      exptokseq[i] = (int[])c.expansions.elementAt(i);
    }
    throw new ParseException(c.token, exptokseq, tokenImages);
  }

       /**
        * One shared instance is thrown to leave a scan early; as an Error it passes straight
        * through the boolean-returning scan methods.
        */
       private final LookaheadSuccess lookaheadSignal = new LookaheadSuccess();
       
       /**
        * Steps scanPos forward, fetching from the token manager only at the furthest token
        * scanned, and lowers lookaheadCount only when reaching a new furthest position. Returns
        * true on a kind mismatch, meaning the scan failed, and throws lookaheadSignal when a match
        * uses up the budget at that frontier.
        */
       private final boolean scanToken(int kind) {
           if (scanPos == lastScanPos) {
             lookaheadCount--;
             if (scanPos.next == null) {
               scanPos = lastScanPos = scanPos.next = tokenSource.getNextToken();
             } else {
               scanPos = lastScanPos = scanPos.next;
             }
           } else {
             scanPos = scanPos.next;
           }
           // During error replay, records the tried kind at its distance i from the current token
           // so that multi-token expected sequences can be built.
           if (rescanning) {
             int i = 0; Token tok = token;
             while (tok != null && tok != scanPos) {
               i++;
               tok = tok.next;
             }
             if (tok != null) {
                addErrorToken(kind, i);
             }
           }
           if (scanPos.kind != kind) {
			 return true;
		   } else if (lookaheadCount == 0 && scanPos == lastScanPos) {
			 throw lookaheadSignal;
		   } else {
		 	return false;
		   }
       }
       
       /**
        * Peeks at the kind after token without consuming it, linking a newly fetched token into
        * the chain so the next consume reuses it, and caches the kind.
        */
       private final int nextKind() {
           if ((nextToken = token.next) == null) {
               token.next = tokenSource.getNextToken();
               return cachedKind = token.next.kind;
           } else {
               return cachedKind = nextToken.kind;
           }
       }
       
	   /**
	    * Expected-token sequences, each an int array of kinds, gathered for the next
	    * ParseException.
	    */
	   private Vector expansions = new Vector();
	   
	   private int[] expansion;
	   
	   private int expectedKind = -1;
	   
	   /**
	    * Sequence currently being built during replay; positions of 100 or more are ignored.
	    */
	   private int[] lastTokens = new int[100];
	   
	   private int lastTokenCount;
       
       /**
        * Extends the pending sequence when pos is one past its end; otherwise flushes it into
        * expansions unless an equal array (same length and elements) is already there, then
        * restarts the sequence at pos with this kind.
        */
       private void addErrorToken(int kind, int pos) {
		   if (pos >= 100) {
 			 return;
		   }

		   if (pos == lastTokenCount + 1) {
		     lastTokens[lastTokenCount++] = kind;
		     return;
		   }

		   if (lastTokenCount != 0) {
			 expansion = new int[lastTokenCount];
			 for (int i = 0; i < lastTokenCount; i++) {
 			 	expansion[i] = lastTokens[i];
 			  }
		     boolean exists = false;
		     for (Enumeration e = expansions.elements(); e.hasMoreElements();) {
		       int[] oldentry = (int[])(e.nextElement());
		       if (oldentry.length == expansion.length) {
		         exists = true;
		         for (int i = 0; i < expansion.length; i++) {
		           if (oldentry[i] != expansion[i]) {
		             exists = false;
		             break;
		           }
		         }
		         if (exists) break;
		       }
		     }
		     if (!exists) expansions.addElement(expansion);
		     // pos 0 only flushes, so the call addErrorToken(0, 0) in consume leaves nothing
		     // pending.
		     if (pos != 0) lastTokens[(lastTokenCount = pos) - 1] = kind;
		   }
       }

       /** Replays the saved lookaheads to collect the expected tokens for an error. */
       private final void scanLookaheads() {
         // For each of the two lookahead kinds, walks its record chain and replays every record
         // whose start lies beyond the current generation from its saved token with its saved
         // budget; a LookaheadSuccess ends the replay of that chain.
         rescanning = true;
	     for (int index = 0; index < lookaheads.length; index++) {
			 TreeNode n;
       	     try {
			   n = lookaheads[index];
               do {
                 if (n.start > generation) {
         	       lookaheadCount = n.end;
		 		   scanPos = lastScanPos = n.value;
		           switch(index) {
		             case 0: scanSequence(); break;
					 case 1: scanTerm(); break;
		           }
 			     }

                 n = n.parent;
               } while(n != null);
             } catch (LookaheadSuccess ls) {}
           }
           rescanning = false;
       }

	   /**
	    * Scans from the current token with a budget of amount tokens. Either a normal false return
	    * from scanSequence or a LookaheadSuccess counts as success; with amount 2, 52 followed by
	    * 31 succeeds by using up the budget. The finally records the attempt for error replay.
	    */
	   private final boolean lookaheadSequence(int amount) {
		 lookaheadCount = amount;
		 scanPos = lastScanPos = token;
         try { return !scanSequence(); }
         catch (LookaheadSuccess ls) { return true; }
         finally { saveLookahead(0, amount); }

       }

	   private final boolean lookaheadTerm(int amount) {
		 lookaheadCount = amount;
		 scanPos = lastScanPos = token;
         try { return !scanTerm(); }
         catch (LookaheadSuccess ls) { return true; }
         finally { saveLookahead(1, amount); }

       }

	   /**
	    * Returns true on failure: 52 must match, then a primary-start token.
	    */
	   private final boolean scanSequence() {
		 if (scanToken(52)) return true;
		 if (scanPrimary()) return true;
	     return false;
       }

	   /** Returns false if the next token can start a primary construct. */
	   private final boolean scanPrimary() {
		 // Each alternative restarts from the same saved position; the result is true only when
		 // none of 31, 33, 19, 25 and 49 matches, and only that first token is examined.
		 Token start = scanPos;
		 if (scanToken(31)) {
		   scanPos = start;
		   if (scanToken(33)) {
		     scanPos = start;
		     if (scanToken(19)) {
		       scanPos = start;
		       if (scanToken(25)) {
		         scanPos = start;
		         if (scanToken(49)) return true;
		       }
		     }
		   }
		 }
	     return false;
       }

	   private final boolean scanTerm() {
		 if (scanToken(12)) return true;
		 if (scanPrimary()) return true;
	     return false;
       }

	   /** Records where a lookahead started so it can be replayed on error. */
	   private final void saveLookahead(int index, int amount) {
		 // Skips records still pending replay (start beyond generation) to reuse the first stale
		 // one, appending a new parent when every record is pending. start becomes generation +
		 // amount - remaining budget; amount 2 with 0 left gives generation + 2.
		 TreeNode node = lookaheads[index];
		 while (node.start > generation) {
		   if (node.parent == null) {
		     node = node.parent = new TreeNode();
		     break;
		   }
		   node = node.parent;
		 }
		 node.start = generation + amount - lookaheadCount;
		 node.value = token;
		 node.end = amount;
	   }

       /**
        * Matches since stale lookahead records were last cleared.
        */
       private int gcCounter = 0;

	   private Token scanPos, lastScanPos;
	   
	   private int lookaheadCount;

	   /**
	    * One slot per choice point, holding the generation at which its default branch was last
	    * taken.
	    */
	   private final int[] choiceGenerations = new int[75];

	   /**
	    * Number of successful consume calls in the current parse.
	    */
	   private int generation;

	   /**
	    * Per choice point, bits for token kinds 0 to 31 that can start its alternatives; indexed
	    * like choiceGenerations.
	    */
	   private static int[] firstSetMasks0 = {0, 524288, 0, 0, 134217728, 0, 268435456, 1048576, 0, 0, 0, 0, 0, 262144, 0, 0,
	           Integer.MIN_VALUE, 8388608, 0, 0, 0, 1073741824, 0, 16777216, 262144, 0, 0, 0, 16777216, 262144, 0, 0, 0,
	           16777216, 262144, 0, 0, 0, 0, 16777216, 262144, 0, 0, 4194304, 0, 0, 0, 0, 0, 0, 0, 0, -2113404928,
	           1092616192, 0, 0, 131072, 98304, 98304, -2113929216, 0, 0, 0, -2113404928, 0, -2113929216, -2113929216,
	           -2113404672, 268435712, 0, 0, 0, 0, 0, 16384};
	   /**
	    * Same per-choice-point bits for token kinds 32 to 63.
	    */
	   private static int[] firstSetMasks1 = {16777216, 0, 8192, 256, 0, 1024, 0, 0, 0, 0, 131072, 16384, Integer.MIN_VALUE, 0, 64,
	           8388608, 0, 0, 64, 128, 268435456, 0, 512, 0, 0, 64, 128, 32768, 0, 0, 64, 128, 8388608, 0, 0, 64, 128,
	           4194304, 134217728, 0, 0, 64, 128, 0, Integer.MIN_VALUE, 128, Integer.MIN_VALUE, 512, 1048576, 32, 0, 0,
	           131074, 32784, 8388608, 4, 0, 0, 0, 0, 0, 0, 4, 655362, 524288, 0, 0, 0, 0, 65536, 0, 0, 0, 0, 0};
	   /**
	    * Same per-choice-point bits for token kinds 64 to 95, of which only kinds below 87 are
	    * collected.
	    */
	   private static int[] firstSetMasks2 = {0, 0, 0, 0, 0, 0, 0, 0, 512, 1, 0, 0, 128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	           0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 128, 0, 128, 0, 0, 0, 128, 8, 0, 0, 0, 0, 130, 0, 0, 0,
	           1015808, 32, 0, 0, 0, 0, 0, 0, 0, 256, 2048, 4096, 24704, 24704, 0};
	   
	   /**
	    * Slot 0 records 52-sequence lookaheads and slot 1 records 12-term lookaheads, each as a
	    * chain linked through parent.
	    */
	   private final TreeNode[] lookaheads = new TreeNode [2];
	   
	   /**
	    * True only while scanLookaheads runs, which makes scanToken record the kinds it tries.
	    */
	   private boolean rescanning = false;  

	/** Thrown to end a lookahead scan early. */
	static final class LookaheadSuccess extends Error {
		private LookaheadSuccess(byte b) {
		}

		LookaheadSuccess() {
			this((byte) 0);
		}
	}

}
