/*
 * Page script injected into every content WebView (Bible pages, readings, library articles).
 *
 * appendText(html, chapterNo)   adds rendered content above the loader, records the chapter in
 *                               #last_chapter (read back by window.CodeValidator.lastChapter) and
 *                               hides #loader.
 * scrollToAnchor(name)          scrolls to <a name="name">, e.g. 'v_3_16'.
 * globalHighlighter             find-in-page: marks matches with span.search_res, the current one
 *                               also with .active. It calls no bridge itself: the Java side passes
 *                               its results to its own bridge, e.g.
 *                               window.ReadingsSearchHighlighter.getValue(globalHighlighter.count()).
 */
(function () {
    // The page finished listener may inject the script again into the same page.
    if (window.globalHighlighter) {
        return;
    }

    var LETTER = /[0-9A-Za-z\u00C0-\u024F\u0400-\u04FF]/;

    window.appendText = function (html, chapterNo) {
        var last = document.getElementById('last_chapter');
        var holder = document.createElement('div');
        var content = document.createDocumentFragment();
        holder.innerHTML = html;
        while (holder.firstChild) {
            content.appendChild(holder.firstChild);
        }
        // Each call lands after the content added before it and above the loader.
        if (last) {
            last.parentNode.insertBefore(content, last);
            last.style.display = 'none';
            last.innerHTML = String(chapterNo);
        } else {
            document.body.appendChild(content);
        }
        var loader = document.getElementById('loader');
        if (loader) {
            loader.style.display = 'none';
        }
    };

    function pageTop(el) {
        return Math.round(el.getBoundingClientRect().top + (window.pageYOffset || document.documentElement.scrollTop || 0));
    }

    window.scrollToAnchor = function (name) {
        var anchor = document.getElementsByName(name)[0];
        if (anchor) {
            window.scrollTo(0, pageTop(anchor.parentNode || anchor));
        }
    };

    // In-page structure links (href="#v_3_5") scroll here instead of loading a new page.
    document.addEventListener('click', function (e) {
        var el = e.target;
        while (el && el.nodeName !== 'A') {
            el = el.parentNode;
        }
        var href = el && el.getAttribute('href');
        if (href && href.charAt(0) === '#' && href.length > 1) {
            e.preventDefault();
            window.scrollToAnchor(href.substring(1));
        }
    }, false);

    window.globalHighlighter = {
        /** true: the whole query is one phrase; false: each word is looked up on its own. */
        exact: false,
        /** 'open': matches inside words too; 'whole': whole words only. */
        matchType: 'open',
        results: [],
        activeIndex: -1,

        setMatchType: function (type) {
            this.matchType = type;
        },

        /** Marks every match of query and returns the number of matches. */
        apply: function (query) {
            this.clear();
            var q = String(query == null ? '' : query).toLowerCase().replace(/\s+/g, ' ').replace(/^ | $/g, '');
            if (!q) {
                return 0;
            }
            var terms = this.exact ? [q] : q.split(' ');
            var nodes = [];
            collectTextNodes(document.body, nodes);
            for (var i = 0; i < nodes.length; i++) {
                var ranges = findRanges(nodes[i].nodeValue, terms, this.matchType !== 'open');
                if (ranges.length) {
                    markRanges(nodes[i], ranges, this.results);
                }
            }
            return this.results.length;
        },

        count: function () {
            return this.results.length;
        },

        /**
         * Makes the i-th match (from 0) the active one, scrolls to it and returns 'pos:<y>', its
         * top in page pixels, or 'pos:-1' when there is no such match.
         */
        activateAndGetPos: function (i) {
            if (this.activeIndex >= 0 && this.results[this.activeIndex]) {
                this.results[this.activeIndex].className = 'search_res';
            }
            var mark = this.results[i];
            if (!mark) {
                this.activeIndex = -1;
                return 'pos:-1';
            }
            this.activeIndex = i;
            mark.className = 'search_res active';
            var y = pageTop(mark);
            window.scrollTo(0, Math.max(0, y - Math.round(window.innerHeight / 3)));
            return 'pos:' + y;
        },

        /** Removes all marks, leaving the text as it was. */
        clear: function () {
            for (var i = 0; i < this.results.length; i++) {
                var mark = this.results[i];
                var parent = mark.parentNode;
                if (parent) {
                    parent.replaceChild(document.createTextNode(mark.textContent), mark);
                    parent.normalize();
                }
            }
            this.results = [];
            this.activeIndex = -1;
        }
    };

    function collectTextNodes(node, out) {
        for (var child = node.firstChild; child; child = child.nextSibling) {
            if (child.nodeType === 3) {
                out.push(child);
            } else if (child.nodeType === 1 && !/^(SCRIPT|STYLE|svg)$/i.test(child.nodeName) && child.id !== 'last_chapter') {
                collectTextNodes(child, out);
            }
        }
    }

    /** Returns the sorted, non-overlapping [start, end) ranges of the terms in text. */
    function findRanges(text, terms, wholeWords) {
        var lower = text.toLowerCase();
        var found = [];
        for (var t = 0; t < terms.length; t++) {
            var term = terms[t];
            for (var at = lower.indexOf(term); term && at >= 0; at = lower.indexOf(term, at + 1)) {
                var end = at + term.length;
                if (!wholeWords || (!LETTER.test(lower.charAt(at - 1)) && !LETTER.test(lower.charAt(end)))) {
                    found.push([at, end]);
                }
            }
        }
        found.sort(function (a, b) {
            return a[0] - b[0];
        });
        var ranges = [];
        for (var i = 0; i < found.length; i++) {
            if (!ranges.length || found[i][0] >= ranges[ranges.length - 1][1]) {
                ranges.push(found[i]);
            }
        }
        return ranges;
    }

    /** Replaces the text node with text and span.search_res pieces, adding the spans to out. */
    function markRanges(node, ranges, out) {
        var text = node.nodeValue;
        var pieces = document.createDocumentFragment();
        var pos = 0;
        for (var i = 0; i < ranges.length; i++) {
            if (ranges[i][0] > pos) {
                pieces.appendChild(document.createTextNode(text.substring(pos, ranges[i][0])));
            }
            var mark = document.createElement('span');
            mark.className = 'search_res';
            mark.appendChild(document.createTextNode(text.substring(ranges[i][0], ranges[i][1])));
            pieces.appendChild(mark);
            out.push(mark);
            pos = ranges[i][1];
        }
        if (pos < text.length) {
            pieces.appendChild(document.createTextNode(text.substring(pos)));
        }
        node.parentNode.replaceChild(pieces, node);
    }
})();
