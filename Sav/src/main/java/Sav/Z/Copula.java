/*
 * Reads the next copula, a separator or operator token, from a statement's text starting at
 * statement.pos, and stores its kind in index, its character in look and its start in position.
 * The token is checked against the kind of the statement's current expression and previous copula,
 * so the same character can become a different kind, such as LEFT_SLASH or RIGHT_SLASH, or
 * EXTRACTION or DECLARATION. Advancing statement.pos is how the statement moves through its text,
 * and recognised mistakes are reported as Error objects.
 */
package Sav.Z;

import Sav.Parser.Fielder;

class Copula implements Lexis
	{int index;
	char look;
	String text;
	int position;

	Copula(Statement statement)
		{text = statement.text;
		equip(statement);}

	Copula(String text, int position, int index, char look)
		{this.text = text;
		this.position = position;
		this.index = index;
		this.look = look;}

	void equip(Statement statement)
		{int end = statement.end;
		// Leading whitespace is skipped first, so position is where the token starts, not where
		// the scan began.
		int pass = Fielder.passSpace(text, statement.pos, end);
		position = pass;
		if(pass == end)
		{index = TERMINATION;
		look = ';';
		statement.pos = pass;
		return;}
		char symbol = text.charAt(position);
		// A ';' or '>' ends the statement and is consumed; running off the end gives the same
		// TERMINATION but consumes nothing.
		if(symbol == ';' || symbol == '>')
		{index = TERMINATION;
		look = ';';
		statement.pos = position + 1;
		return;}
		char follow;
		int decision;
		// Letters, and any character not found in KEYS, count as WORD.
		if((symbol >= 'a' && symbol <= 'z') || (symbol >= 'A' && symbol <= 'Z'))
		decision = WORD;
		else
		{decision = KEYS.indexOf(symbol);
		if(decision < 0)
		decision = WORD;}
		if(position + 1 < end)
		follow = text.charAt(position + 1);
		else
		follow = ';';
		if(decision <= WORD)
		{if(statement.express.index != NONE &&
			statement.express.end - statement.express.begin == 1 &&
			statement.express.copula.look == symbol)
			{new Error(statement, position, "Duplicate " + symbol + " symbol");
			statement.pos = position + 1;
			equip(statement);
			return;}
		// Word-like starts become an implicit SPACE copula, and pos stays put so the expression
		// parser reads the word itself.
		index = SPACE;
		statement.pos = position;}
		else
		{index = decision;
		statement.pos = position + 1;}
		look = symbol;
		switch(decision)
		{case SPECIFICATION:
		if(statement.express.index == WORD && follow >= '0' && follow <= '9')
		return;
		if(statement.express.index == NONE)
		return;
		break;

		case ELLIPSIS:
		if(statement.express.index >= NUMBER && statement.express.index <= WORD)
		return;
		break;

		case NUMBER:
		case STRING:
		case WORD:
		if(statement.express.index == WORD || statement.express.index == NONE)
		return;
		break;

		case BRACE:
		case BRACKET:
		if(statement.express.index == NONE)
		return;
		// An opener after an expression is pushed back to be read again, then the break reports
		// "Missing copula".
		statement.pos--;
		break;

		case PARENTHESIS:
		if((statement.copula != null && statement.copula.index == PARENTHESIS_TERM) || statement.express.index == SPECIFICATION)
		return;
		// With no preceding ')' copula or SPECIFICATION, a '(' becomes a ')' terminator and pos
		// moves back so the '(' is read again next.
		index = PARENTHESIS_TERM;
		look = ')';
		statement.pos--;
		return;

		case BRACE_TERM:
		case BRACKET_TERM:
		case PARENTHESIS_TERM:
		index = TERMINATION;
		return;

		case RANGE:
		return;

		case COLON:
		case DIVIDE:
		case LEFT_SLASH:
		case RIGHT_SLASH:
		statement.pos = Fielder.passSpace(text, statement.pos, end);
		char next;
		if(statement.pos == end)
		next = ';';
		else
		next = text.charAt(statement.pos);
		// For "a:/b" the ':' is reported and equip runs again, now reading the '/'.
		if(decision == COLON)
		{if(next == '/')
		{new Error(statement, position, "Unexpected ':' colon before '/'");
		equip(statement);}
		return;}
		if(decision == DIVIDE)
		{if(next == ':')
		{new Error(statement, position, "Unexpected '/' divider before ':'");
		equip(statement);}
		return;}
		// A slash is RIGHT_SLASH after a non-empty, non-ellipsis expression or a lower non-opening
		// copula, otherwise LEFT_SLASH.
		if((statement.express.index != NONE && statement.express.index != ELLIPSIS) || (statement.copula != null && statement.copula.index < EXTRACTION && statement.copula.index != BRACE && statement.copula.index != BRACKET && statement.copula.index != PARENTHESIS))
		index = RIGHT_SLASH;
		else
		index = LEFT_SLASH;
		return;

		case INEQUALITY:
		case EQUALITY:
		statement.pos = Fielder.passSpace(text, statement.pos, end);
		if(statement.pos == end)
		next = ';';
		else
		next = text.charAt(statement.pos);
		// An '=' followed by a closer or end, as in "x = )", becomes DECLARATION.
		if(next == '>' || next == ';' || next == ',' || next == ')' || next == ']' || next == '}')
		{index = DECLARATION;
		return;}
		if(statement.express.index != NONE || (statement.copula != null && statement.copula.index < INEQUALITY && statement.copula.index != BRACE && statement.copula.index != BRACKET && statement.copula.index != PARENTHESIS))
		return;
		index = EXTRACTION;
		return;

		case COMMA:
		return;}
		// Only cases that break reach here; the token is reported and replaced by a ':' COLON.
		new Error(statement, position, "Missing copula");
		index = COLON;
		look = ':';}
	}
