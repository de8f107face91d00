/*
 * Lists the printable image of every token kind, indexed by kind number, for use in messages about
 * parsed input. Quoted entries carry their own double quotes, so tokenImages[13] prints as
 * "archive" with the quotes. Entries in angle brackets name a class of tokens rather than fixed
 * text.
 */
package app;

public interface ParserTokens {

  /**
   * Literal token values.
   */
  public static final String[] tokenImages = {
    "<EOF>",                /* 0 */
    "\" \"",                /* 1 */
    "\"\\t\"",              /* 2 */
    "\"\\n\"",              /* 3 */
    "\"\\r\"",              /* 4 */
    "\"/*\"",               /* 5 */
    "\"*/\"",               /* 6 */
    "<token of kind 7>",    /* 7 */
    "<DOUBLE_QUOTED_STRING>",       /* 8 */
    "<WHOLE_NUMBER>",               /* 9 */
    "<DECIMAL_NUMBER>",     /* 10 */
    "<DIGIT>",              /* 11 */
    "\"and\"",              /* 12 */
    "\"archive\"",          /* 13 */
    "\"as\"",               /* 14 */
    "\"at\"",               /* 15 */
    "\"between\"",          /* 16 */
    "\"bytes\"",            /* 17 */
    "\"case\"",             /* 18 */
    "\"construct\"",                /* 19 */
    "\"consume\"",          /* 20 */
    "\"contains\"",         /* 21 */
    "\"content\"",          /* 22 */
    "\"debug\"",            /* 23 */
    "\"depth\"",            /* 24 */
    "\"directory\"",                /* 25 */
    "\"documents\"",                /* 26 */
    "\"encapsulate\"",      /* 27 */
    "\"encapsulation\"",    /* 28 */
    "\"exists\"",           /* 29 */
    "\"extension\"",                /* 30 */
    "\"file\"",             /* 31 */
    "\"format\"",           /* 32 */
    "\"group\"",            /* 33 */
    "\"ignore\"",           /* 34 */
    "\"initial\"",          /* 35 */
    "\"is\"",               /* 36 */
    "\"keep\"",             /* 37 */
    "\"known\"",            /* 38 */
    "\"{\"",                /* 39 */
    "\"level\"",            /* 40 */
    "\"literal\"",          /* 41 */
    "\"logical\"",          /* 42 */
    "\"(\"",                /* 43 */
    "\"match\"",            /* 44 */
    "\"metadata\"",         /* 45 */
    "\"merge\"",            /* 46 */
    "\"name\"",             /* 47 */
    "\"no\"",               /* 48 */
    "\"not\"",              /* 49 */
    "\"on\"",               /* 50 */
    "\"optional\"",         /* 51 */
    "\"or\"",               /* 52 */
    "\"original\"",         /* 53 */
    "\"path\"",             /* 54 */
    "\"pattern\"",          /* 55 */
    "\"profile\"",          /* 56 */
    "\"}\"",                /* 57 */
    "\")\"",                /* 58 */
    "\"regex\"",            /* 59 */
    "\"self\"",             /* 60 */
    "\"sensitive\"",        /* 61 */
    "\"separation\"",               /* 62 */
    "\"shell\"",            /* 63 */
    "\"switch\"",           /* 64 */
    "\"text\"",             /* 65 */
    "\"to\"",               /* 66 */
    "\"transform\"",                /* 67 */
    "\"type\"",             /* 68 */
    "\"unnamed\"",          /* 69 */
    "\"use\"",              /* 70 */
    "\"xml\"",              /* 71 */
    "\"yes\"",              /* 72 */
    "\"consumer\"",         /* 73 */
    "\"service\"",          /* 74 */
    "\"arguments\"",                /* 75 */
    "\"add\"",              /* 76 */
    "\"value\"",            /* 77 */
    "\"element\"",          /* 78 */
    "\"=\"",                /* 79 */
    "\">=\"",               /* 80 */
    "\">\"",                /* 81 */
    "\"<=\"",               /* 82 */
    "\"<\"",                /* 83 */
    "<IDENTIFIER>",         /* 84 */
    "<HEXSTRING>",          /* 85 */
    "<UNEXPECTED_CHAR>",    /* 86 */
  };

}
