Ihr Zugang zu ${url}
