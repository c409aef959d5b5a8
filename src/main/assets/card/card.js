// Card page script. Java calls: addArticle, finishLoading, completeCard, showOptional, showAccent,
// toggleSound. The page calls back articleController, cardController and logger.

function addArticle(tag, index) {
    var html = articleController.getArticle(tag);
    if (html == null) {
        logger.verbose('No article for ' + tag);
        return;
    }
    var article = document.createElement('div');
    article.className = 'article';
    article.id = String(index);
    article.setAttribute('data-dictionary', tag);
    var title = document.createElement('div');
    title.className = 'dictionary';
    title.textContent = tag;
    var content = document.createElement('div');
    content.innerHTML = html;
    article.appendChild(title);
    article.appendChild(content);
    document.getElementById('articles').appendChild(article);
}

function finishLoading() {
    document.getElementById('loading').style.display = 'none';
}

function completeCard() {
    finishLoading();
    cardController.complete();
}

function showOptional(show) {
    document.body.classList.toggle('hide-optional', !show);
}

function showAccent(mode) {
    mode = String(mode);
    document.body.classList.toggle('accent-colored', /colou?r/i.test(mode));
    document.body.classList.toggle('accent-underlined', /underlin/i.test(mode));
}

function toggleSound(uri, enable) {
    var links = document.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        var href = links[i].getAttribute('href');
        if (href != null && href.indexOf(uri) == 0) {
            links[i].classList.toggle('sound-disabled', !enable);
        }
    }
}

function closest(node, test) {
    for (; node != null && node.nodeType == 1; node = node.parentNode) {
        if (test(node)) return node;
    }
    return null;
}

function wordAt(x, y) {
    var range = document.caretRangeFromPoint ? document.caretRangeFromPoint(x, y) : null;
    if (range == null || range.startContainer.nodeType != 3) return '';
    var text = range.startContainer.textContent;
    var start = range.startOffset, end = range.startOffset;
    var letter = /[\w\u00C0-\uFFFF'\u2019-]/;
    while (start > 0 && letter.test(text.charAt(start - 1))) start--;
    while (end < text.length && letter.test(text.charAt(end))) end++;
    return text.substring(start, end);
}

function showPopup(html, x, y) {
    var popup = document.getElementById('minicard');
    popup.innerHTML = html;
    popup.style.top = (y + window.pageYOffset + 16) + 'px';
    popup.style.display = 'block';
}

document.addEventListener('click', function (event) {
    var popup = document.getElementById('minicard');
    if (popup.style.display == 'block') {
        popup.style.display = 'none';
        return;
    }
    var target = event.target;
    if (closest(target, function (n) { return n.tagName == 'A'; }) != null) return;
    var article = closest(target, function (n) { return n.hasAttribute('data-dictionary'); });
    var abbreviation = closest(target, function (n) {
        return n.tagName == 'ABBR' || n.classList.contains('abbreviation');
    });
    var html = null;
    if (abbreviation != null) {
        html = articleController.translateAbbreviation(abbreviation.textContent,
            article != null ? article.getAttribute('data-dictionary') : '');
    } else {
        var word = wordAt(event.clientX, event.clientY);
        if (word == '') return;
        var language = closest(target, function (n) { return n.hasAttribute('data-lang'); });
        html = articleController.getMiniCard(word,
            language != null ? parseInt(language.getAttribute('data-lang'), 10) : 0, '');
    }
    if (html != null && html != '') showPopup(html, event.clientX, event.clientY);
});

document.addEventListener('DOMContentLoaded', function () {
    document.getElementById('loading').textContent = cardController.getLoadingText();
});
